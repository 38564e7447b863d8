/*
 * Told when the float view layer has been shown and when it has been dismissed.
 */
package com.melberix.interact_video.floatview.listener

interface VisibleListener {
    fun onShow()

    fun onDismiss()
}
