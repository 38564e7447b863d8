/*
 * Turns the current time node of an interactive video into overlay views and keeps the resulting
 * helper for showing and dismissing them. buildFloatView chooses click or drag views by interact
 * type. It adds each view to one FloatViewBuilder together with the target rectangles it covers,
 * then builds a FloatViewHelper stored in one shared field. show and dismiss act on that helper,
 * so buildFloatView must run first, and dismiss drops the helper, so every new display needs a
 * fresh build. Being an object, all of this state is process-wide and shared by every caller.
 */
package com.melberix.interact_video.interact.views

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.RectF
import android.view.ViewGroup
import com.melberix.interact_video.R
import com.melberix.interact_video.bean.CommonInteractNodeBean
import com.melberix.interact_video.bean.EventPosBean
import com.melberix.interact_video.bean.EventSizeBean
import com.melberix.interact_video.bean.TimeNodeBean
import com.melberix.interact_video.floatview.FloatViewBuilder
import com.melberix.interact_video.floatview.FloatViewHelper
import com.melberix.interact_video.floatview.bean.TargetConfigInfo
import com.melberix.interact_video.floatview.consts.FloatViewConst
import com.melberix.interact_video.floatview.listener.VisibleListener
import com.melberix.interact_video.interact.InteractVideoViewHelper
import com.melberix.interact_video.interact.floatview.ClickFloatView
import com.melberix.interact_video.interact.floatview.SlideFloatView
import com.melberix.interact_video.interact.listener.MyClickListener
import com.melberix.interact_video.interact.listener.MyDragListener
import com.melberix.interact_video.utils.InteractVideoUtils

object FloatViewPresenter {
    /**
     * Set only by buildFloatView; it is null before the first build and after dismiss or
     * onDestroy, and then show does nothing.
     */
    private var mFloatViewHelper: FloatViewHelper? = null

    /**
     * Last node passed to buildFloatView; dismiss keeps it and only onDestroy clears it.
     */
    var curTimeNode: TimeNodeBean? = null

    @SuppressLint("ResourceType")
    fun buildFloatView( //构建浮动按钮
        curTimeNode: TimeNodeBean?,
        videoRect: RectF,
        interactVideoViewHelper: InteractVideoViewHelper?,
        myDragListener: MyDragListener,
        myClickListener: MyClickListener,
        mFloatViewVisibleListener: VisibleListener?
    ) {
        // A null node returns before anything is built, leaving any earlier helper and curTimeNode
        // untouched.
        if (curTimeNode == null) {
            return
        }

        this.curTimeNode = curTimeNode

        val builder = FloatViewBuilder()
        builder.mVisibleListener = mFloatViewVisibleListener
        // With auto dismiss off the views stay until dismiss is called; the overlay uses the
        // module color only when the helper asks for a background, otherwise it is transparent.
        val mFloatViewBuilder = builder
            .setAutoDismissEnable(false)
            .setOverlayColorId(
                if (interactVideoViewHelper?.floatViewNeedBg == true) R.color.float_view_overlay_color_module else R.color.transparent
            )

        // Auto pause, branch story and simple select all use click views; they differ in how many
        // views are made and which count as correct.
        if (curTimeNode.type == TimeNodeBean.timeNodeTypeInteract && (curTimeNode.interact?.type == TimeNodeBean.interactTypeSimpleSelect || curTimeNode.interact?.type == TimeNodeBean.interactTypeBranchStory || curTimeNode.interact?.type == TimeNodeBean.interactTypeAutoPause)) { // 简单选择或的分支剧情
            // Auto pause gets one click area from the interact's own size and pos, always marked
            // correct and with no selection; a missing size or pos throws.
            if (curTimeNode.interact?.type == TimeNodeBean.interactTypeAutoPause) { //自动暂停的点击区域
                buildClickFloatView(
                    videoRect,
                    mFloatViewBuilder,
                    curTimeNode.interact?.id ?: "",
                    true,
                    null,
                    curTimeNode.interact?.size!!,
                    curTimeNode.interact?.pos!!,
                    myClickListener,
                    interactVideoViewHelper,
                )
            } else { // 简单选择或的分支剧情
                // One click view per selection; a null selections list adds no views.
                curTimeNode.interact?.selections?.forEach {
                    // Branch story marks every choice correct and passes the selection itself, so
                    // the click listener can tell which branch was chosen.
                    if (curTimeNode.interact?.type == TimeNodeBean.interactTypeBranchStory) {
                        buildClickFloatView(
                            videoRect,
                            mFloatViewBuilder,
                            curTimeNode.interact?.id ?: "",
                            true,
                            it,
                            it.size!!,
                            it.pos!!,
                            myClickListener,
                            interactVideoViewHelper,
                        )
                    } else { // 简单选择
                        // Simple select marks only the selection whose id equals correctSelectId,
                        // e.g. ids a and b with correctSelectId b give false, then true.
                        buildClickFloatView(
                            videoRect,
                            mFloatViewBuilder,
                            curTimeNode.interact?.id ?: "",
                            it.id == curTimeNode.interact?.correctSelectId,
                            null,
                            it.size!!,
                            it.pos!!,
                            myClickListener,
                            interactVideoViewHelper,
                        )
                    }
                }
            }
        }

        // Drag interactions add one slide view per drag item, with its image url looked up by file
        // name, or empty when the helper is null.
        if (curTimeNode.type == TimeNodeBean.timeNodeTypeInteract && curTimeNode.interact?.type == TimeNodeBean.interactTypeDragNDrop) { //拖拽互动
            curTimeNode.interact?.dragItems?.forEach {
                val url =
                    interactVideoViewHelper?.getImageUrlByFileName(it.imgFilename) ?: ""
                buildSlideFloatView(
                    videoRect,
                    mFloatViewBuilder,
                    url,
                    it.id,
                    it.size!!,
                    it.startPos!!,
                    it.endPos,
                    myDragListener,
                )
            }
        }

        // Replaces any earlier helper without dismissing it.
        mFloatViewHelper = mFloatViewBuilder.build()
    }

    /**
     * Creates a click view bound to the interact id, correctness and selection, and registers the
     * rectangle it reports as a target so the builder knows the area it covers.
     */
    private fun buildClickFloatView(
        videoRectF: RectF,
        mFloatViewBuilder: FloatViewBuilder,
        interactId: String,
        correctNode: Boolean,
        selection: CommonInteractNodeBean.SelectionBean?,
        eventSizeBean: EventSizeBean,
        pos: EventPosBean,
        mFloatViewClickListener: MyClickListener,
        mInteractVideoViewHelper: InteractVideoViewHelper?,
    ): FloatViewBuilder {
        val clickFloatView = ClickFloatView(
            videoRectF,
            eventSizeBean,
            pos,
            mFloatViewClickListener,
            mInteractVideoViewHelper,
        )
        clickFloatView.interactId = interactId
        clickFloatView.isCorrectNode = correctNode
        clickFloatView.selection = selection

        mFloatViewBuilder.addFloatView(clickFloatView)

        mFloatViewBuilder.addTargetConfigInfo(TargetConfigInfo(clickFloatView.buildChildInfo().rectF))
        return mFloatViewBuilder
    }

    /**
     * Adds a draggable view plus two targets from buildSlideRectF, computed from the same size
     * with the start and end positions; the second target is tagged type 1, the first keeps the
     * default type.
     */
    private fun buildSlideFloatView( //构建滑动互动的拖拽按钮
        videoRect: RectF,
        builder: FloatViewBuilder,
        picUrl: String,
        dragItemsId: String?,
        size: EventSizeBean,
        startPos: EventPosBean,
        endPos: EventPosBean?,
        listener: MyDragListener,
    ): FloatViewBuilder {
        val item = SlideFloatView(
            videoRect,
            picUrl,
            size, startPos, endPos,
            listener,
        )
        item.dragItemsId = dragItemsId ?: ""
        builder.addFloatView(item)
        val rectFPair = InteractVideoUtils.buildSlideRectF(videoRect, size, startPos, endPos)
        builder.addTargetConfigInfo(TargetConfigInfo(rectFPair.first))
        builder.addTargetConfigInfo(TargetConfigInfo(rectFPair.second).apply {
            this.type = FloatViewConst.TYPE_RECT
        })
        return builder
    }

    /**
     * Reflects only calls made here; show sets it true even when no helper exists.
     */
    private var isShowing = false
    fun isShow(): Boolean = isShowing

    fun show(activity: Activity, customParent: ViewGroup? = null) {
        isShowing = true
        mFloatViewHelper?.show(activity, customParent)
    }

    /**
     * Drops the helper but keeps curTimeNode, unlike onDestroy.
     */
    fun dismiss() {
        isShowing = false
        mFloatViewHelper?.dismiss()
        mFloatViewHelper = null
    }

    /**
     * Full reset, also clearing curTimeNode so nothing from the last node remains.
     */
    fun onDestroy() {
        isShowing = false
        mFloatViewHelper?.dismiss()
        mFloatViewHelper = null
        curTimeNode = null
    }
}
