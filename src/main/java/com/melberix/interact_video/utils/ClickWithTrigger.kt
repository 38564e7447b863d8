/*
 * Click listener that ignores a second click within the given milliseconds, so a quick double tap
 * runs the block once.
 */
package com.melberix.interact_video.utils

import android.os.SystemClock
import android.view.View

@Suppress("UNCHECKED_CAST")
fun <T : View> T.clickWithTrigger(time: Long, block: (T) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime == 0L || now - lastClickTime >= time) {
            lastClickTime = now
            block(it as T)
        }
    }
}
