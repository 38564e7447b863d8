/*
 * Outline of the whole view with corners rounded to the given radius in px.
 */
package com.melberix.interact_video.interact

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

internal class RadiusOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
