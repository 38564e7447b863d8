/*
 * Builds a tappable overlay sized to a rectangle that InteractVideoUtils.buildClickRectF computes
 * from the video rect, event size and position. Taps go to the click listener with the interaction
 * id, correctness flag and selection. buildChildInfo recomputes the same rectangle and pairs it
 * with 1L, so the view's size and its placement info agree. interactId, isCorrectNode and
 * selection are read only when a tap happens, so they can be set after buildView but must be set
 * before the first tap.
 */
package com.melberix.interact_video.interact.floatview

import android.graphics.Color
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import com.melberix.interact_video.R
import com.melberix.interact_video.bean.CommonInteractNodeBean
import com.melberix.interact_video.bean.EventPosBean
import com.melberix.interact_video.bean.EventSizeBean
import com.melberix.interact_video.floatview.bean.FloatViewInfo
import com.melberix.interact_video.floatview.component.IFloatView
import com.melberix.interact_video.interact.InteractVideoViewHelper
import com.melberix.interact_video.interact.listener.MyClickListener
import com.melberix.interact_video.utils.InteractVideoUtils

internal class ClickFloatView(
    private val videoRect: RectF,
    private val size: EventSizeBean?,
    private val pos: EventPosBean?,
    private val mListener: MyClickListener,
    private val interactVideoViewHelper: InteractVideoViewHelper?
) : IFloatView {

    var interactId = ""
    var isCorrectNode = false
    var selection: CommonInteractNodeBean.SelectionBean? = null

    override fun buildView(inflater: LayoutInflater): View {
        val clickView = inflater.inflate(R.layout.layout_click_fv, null)
        clickView.setOnClickListener {
            mListener.onClick(interactId, isCorrectNode, selection)
        }

        clickView.findViewById<View>(R.id.click_view).apply {
            // 检查是否需要背景
            if (interactVideoViewHelper?.floatViewNeedBg == false) {
                setBackgroundColor(Color.TRANSPARENT)
            }
        }.run {
            val rect = InteractVideoUtils.buildClickRectF(videoRect, size, pos)
            // Only width and height are taken from the rectangle; its position is carried
            // separately by buildChildInfo.
            val layoutParams = layoutParams
            layoutParams.width = rect.width().toInt()
            layoutParams.height = rect.height().toInt()
            setLayoutParams(layoutParams)
        }
        return clickView
    }

    override fun buildChildInfo(): FloatViewInfo {
        return FloatViewInfo(1L, InteractVideoUtils.buildClickRectF(videoRect, size, pos))
    }
}
