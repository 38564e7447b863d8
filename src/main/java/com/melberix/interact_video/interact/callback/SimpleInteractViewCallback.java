/*
 * Gives an empty body for every InteractViewCallback method, so a caller can subclass it and
 * override only the events it cares about. Any event it does not override is dropped without
 * effect.
 */
package com.melberix.interact_video.interact.callback;

import com.melberix.interact_video.interact.bean.CacheData;

public class SimpleInteractViewCallback extends InteractViewCallback {
    @Override
    public void onSdkVersionCheck(boolean isSupport, String message) {

    }

    @Override
    public void onLastVideoSegmentPlay75Percent() {

    }

    @Override
    public void onVideoProgressCacheChanged(CacheData data) {

    }

    @Override
    public void onPlayLastVideo() {

    }
    //打开语音输入
    @Override
    public void onOpenAudioView(){

    }

    @Override
    public void onUserPause() {

    }

    @Override
    public void onUserResume() {

    }

    @Override
    public void onVideoPlayAllEnd() {

    }
}
