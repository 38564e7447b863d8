/*
 * Groups fixed values for interactive video: string tags for the pause, click, slide and
 * looping-play types, and two float ratios used for slide handling.
 */
package com.melberix.interact_video.consts

object InteractVideoConst {
    const val TYPE_MOVIE_PAUSE: String = "pause"
    const val TYPE_INTERACT_CLICK: String = "click"
    const val TYPE_INTERACT_SLIDE: String = "slide"
    const val TYPE_MOVIE_LOOP: String = "play-loop"

    /**
     * 滑动事件,点击的view离底部的距离
     */
    const val SLIDE_VIEW_PADDING_PERCENT: Float = 0.1f

    /**
     * 无效放大图片比例
     */
    const val SLIDE_END_VIEW_SCALE_PERCENT: Float = 1.5f
}
