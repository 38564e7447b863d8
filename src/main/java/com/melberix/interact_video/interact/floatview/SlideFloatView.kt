/*
 * Builds a draggable image overlay. buildSlideRectF turns the video rect, size and start and end
 * positions into a pair of rectangles. fetchInSlideRectF converts the first rectangle into the
 * bounds that size the image, and both rectangles go to a ViewDragDispatcher, which handles
 * touches and reports to the drag listener. buildChildInfo recomputes the same inner rectangle and
 * pairs it with 2L. dragItemsId is copied into the dispatcher when buildView runs, so it must be
 * set beforehand; later changes do not reach that dispatcher.
 */
package com.melberix.interact_video.interact.floatview

import android.annotation.SuppressLint
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.melberix.interact_video.R
import com.melberix.interact_video.bean.EventPosBean
import com.melberix.interact_video.bean.EventSizeBean
import com.melberix.interact_video.floatview.bean.FloatViewInfo
import com.melberix.interact_video.floatview.component.IFloatView
import com.melberix.interact_video.interact.listener.MyDragListener
import com.melberix.interact_video.interact.listener.ViewDragDispatcher
import com.melberix.interact_video.utils.ImageLoaderConfig
import com.melberix.interact_video.utils.InteractVideoUtils

internal class SlideFloatView(
    private val videoRectF: RectF,
    private val picUrl: String,
    private val size: EventSizeBean,
    val startPos: EventPosBean,
    val endPos: EventPosBean?,
    private val mListener: MyDragListener
) : IFloatView {
    var dragItemsId = ""
    @SuppressLint("ClickableViewAccessibility")
    override fun buildView(inflater: LayoutInflater): View {
        val view = inflater.inflate(R.layout.layout_slide_fv, null)
        val pairRectF = InteractVideoUtils.buildSlideRectF(videoRectF, size, startPos, endPos)
        val slideView = view.findViewById<ImageView>(R.id.iv_fv)
        val inRect = InteractVideoUtils.fetchInSlideRectF(pairRectF.first)
        val layoutParams = slideView.getLayoutParams()
        layoutParams.width = inRect.width().toInt()
        layoutParams.height = inRect.height().toInt()
        slideView.setLayoutParams(layoutParams)

        // 加载图片
        ImageLoaderConfig.get().loadImage(picUrl, slideView)
        view.isClickable = true
        // The dispatcher receives both rectangles from buildSlideRectF, while the image is sized
        // only from the converted first one.
        val dispatcher = ViewDragDispatcher(pairRectF.first, pairRectF.second, mListener)
        dispatcher.setDragItemsId(dragItemsId)
        view.setOnTouchListener(dispatcher)
        return view
    }

    override fun buildChildInfo(): FloatViewInfo {
        val pairRectF = InteractVideoUtils.buildSlideRectF(videoRectF, size, startPos, endPos)
        return FloatViewInfo(2L, InteractVideoUtils.fetchInSlideRectF(pairRectF.first))
    }
}
