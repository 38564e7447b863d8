/*
 * Plays the right or wrong sound of the current interaction through the shared MediaManager. The
 * file comes from the audio cache folder when preloading put it there, else from its URL. The
 * finish callback runs once, when the sound ends or fails, or at once when the node has no sound.
 */
package com.melberix.interact_video.utils

import android.content.Context
import cn.melberix.mediaplayer.HttpProxyCacheUtil
import com.melberix.interact_video.interact.InteractVideoViewHelper
import java.io.File

object AudioPlayerUtils {
    /**
     * Callback of the sound now playing; cleared when it has run or the view is destroyed.
     */
    private var pendingFinish: (() -> Unit)? = null

    fun playStateSound(context: Context, isCorrect: Boolean, helper: InteractVideoViewHelper?, onFinish: () -> Unit) {
        val interact = helper?.currentNodeInfo?.timeNode?.interact
        val url = helper?.getAudioUrlByFileName(if (isCorrect) interact?.correctSoundFilename else interact?.wrongSoundFilename) ?: ""
        if (url.isEmpty()) {
            onFinish()
            return
        }
        val cacheFile = File(HttpProxyCacheUtil.getCacheAudioPath(context), url.substring(url.lastIndexOf("/") + 1))
        val path = if (cacheFile.exists()) cacheFile.absolutePath else url
        pendingFinish = onFinish
        // MediaManager may report an error and then a completion for the same sound, so the
        // callback is taken out before it runs.
        val finishOnce = {
            val finish = pendingFinish
            pendingFinish = null
            finish?.invoke()
        }
        MediaManager.get().playSound(context, path, object : MediaManager.OnSoundListener {
            override fun onError(error: String?) {
                finishOnce()
            }

            override fun onFinish() {
                finishOnce()
            }
        })
    }

    /**
     * Drops the pending callback, so a sound that ends after the view is gone reaches nothing. The
     * view releases the MediaManager itself.
     */
    fun onDestroy() {
        pendingFinish = null
    }
}
