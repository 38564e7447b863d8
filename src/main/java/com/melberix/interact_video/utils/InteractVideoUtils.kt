/*
 * Turns the config's pos and size of an interaction into rectangles in the coordinates of the
 * video rectangle. pos (the area's top-left corner) and size are fractions of the video's width
 * and height, so "0.5" is half of it.
 */
package com.melberix.interact_video.utils

import android.graphics.RectF
import com.melberix.interact_video.bean.EventPosBean
import com.melberix.interact_video.bean.EventSizeBean
import com.melberix.interact_video.consts.InteractVideoConst

object InteractVideoUtils {
    /**
     * The area of a click option; a missing pos puts it at the video's top-left corner and a
     * missing size makes it empty.
     */
    fun buildClickRectF(videoRect: RectF, size: EventSizeBean?, pos: EventPosBean?): RectF {
        val left = videoRect.left + fraction(pos?.x) * videoRect.width()
        val top = videoRect.top + fraction(pos?.y) * videoRect.height()
        return RectF(
            left,
            top,
            left + fraction(size?.width) * videoRect.width(),
            top + fraction(size?.height) * videoRect.height()
        )
    }

    /**
     * First the start area of a drag item, then its drop area: the same size at endPos, enlarged by
     * SLIDE_END_VIEW_SCALE_PERCENT around its centre so a drop near it still counts. Without an
     * endPos the drop area is empty and no drop counts.
     */
    fun buildSlideRectF(videoRect: RectF, size: EventSizeBean, startPos: EventPosBean, endPos: EventPosBean?): Pair<RectF, RectF> {
        val startRect = buildClickRectF(videoRect, size, startPos)
        if (endPos == null) {
            return Pair(startRect, RectF())
        }
        val endRect = buildClickRectF(videoRect, size, endPos)
        val dx = endRect.width() * (InteractVideoConst.SLIDE_END_VIEW_SCALE_PERCENT - 1) / 2
        val dy = endRect.height() * (InteractVideoConst.SLIDE_END_VIEW_SCALE_PERCENT - 1) / 2
        endRect.inset(-dx, -dy)
        return Pair(startRect, endRect)
    }

    /**
     * The bounds of the dragged image inside an area, SLIDE_VIEW_PADDING_PERCENT of its width and
     * height in from each side.
     */
    fun fetchInSlideRectF(rect: RectF): RectF {
        val inRect = RectF(rect)
        inRect.inset(
            rect.width() * InteractVideoConst.SLIDE_VIEW_PADDING_PERCENT,
            rect.height() * InteractVideoConst.SLIDE_VIEW_PADDING_PERCENT
        )
        return inRect
    }

    private fun fraction(value: String?): Float {
        return value?.trim()?.toFloatOrNull() ?: 0f
    }
}
