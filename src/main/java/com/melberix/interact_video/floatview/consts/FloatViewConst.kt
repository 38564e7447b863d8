/*
 * TYPE_CIRCLE selects a circular hole in FloatViewGroup; other types get rounded rectangles.
 */
package com.melberix.interact_video.floatview.consts

object FloatViewConst{

    const val DEFAULT_OVERLAY_COLOR = android.R.color.darker_gray

    const val TYPE_CIRCLE = 2
    const val TYPE_RECT = 1
}
