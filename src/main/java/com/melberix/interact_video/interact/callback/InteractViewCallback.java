package com.melberix.interact_video.interact.callback;

import com.melberix.interact_video.interact.bean.CacheData;

/**
 * 添加接口回调
 */
public abstract class InteractViewCallback {

    //SDK版本检查结果
    public abstract void onSdkVersionCheck(boolean isSupport, String message);

    //最后一段视频播放到75%时回调
    public abstract void onLastVideoSegmentPlay75Percent();

    //进度条缓存回调
    public abstract void onVideoProgressCacheChanged(CacheData data);

    //播放最后一段视频
    public abstract void onPlayLastVideo();

    //打开语音输入
    public abstract void onOpenAudioView();

    //用户pause操作
    public abstract void onUserPause();

    //用户resume操作
    public abstract void onUserResume();

    //全部视频播放完毕
    public abstract void onVideoPlayAllEnd();

}
