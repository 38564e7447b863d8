/*
 * Prepares a CMStdVideoView for interactive playback. initVideoPlayer hides the default shadow,
 * start button and double tap, and setupVideoUrl loads one non-looping source on the CMMediaExo
 * engine, seeking when asked.
 */
package com.melberix.interact_video.interact.views

import android.text.TextUtils
import cn.melberix.mediaplayer.CMDataSource
import cn.melberix.mediaplayer.CMMediaExo
import cn.melberix.mediaplayer.CMStdVideoView

object VideoPlayerPresenter {
    fun initVideoPlayer(videoPlayer: CMStdVideoView) {
        videoPlayer.hideShadowBg(true)
        videoPlayer.hideStartButton(true)
        videoPlayer.setIgnoreDoubleClick(true) //设为true，则屏蔽双击
    }

    fun hideLoadView(videoPlayer: CMStdVideoView) {
        videoPlayer.setVideoLoadViewInVisible(true)
    }

    fun setupVideoUrl(videoPlayer: CMStdVideoView, videoUrl: String, seekToMills: Long = 0) {
        // An empty url returns early and leaves the player unchanged.
        if (TextUtils.isEmpty(videoUrl)) {
            return
        }

        val dataSource = CMDataSource(
            videoUrl,
            "",
        )
        dataSource.looping = false
        // 设置渲染器
        videoPlayer.setUp(dataSource, 0, CMMediaExo::class.java)
        // Zero means start from the beginning, so no seek is issued.
        if (seekToMills != 0L) {
            videoPlayer.seekTo(seekToMills)
        }

    }
}
