/*
 * Collects the drag items dropped inside their targets. Once the dropped set matches a correct
 * group, the node is answered as a correct click is; a set as large as a correct group that
 * matches none plays the failure sound.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.interact.listener.MyDragListener
import com.melberix.interact_video.utils.AudioPlayerUtils

internal class FloatDragListener(private val view: InteractVideoView) : MyDragListener {
    override fun onCompleted(isContain: Boolean, dragItemsId: String) {
        val helper = view.helper ?: return
        if (isContain) {
            helper.dragItemsIds.add(dragItemsId)
        } else {
            helper.dragItemsIds.remove(dragItemsId)
        }
        val interact = helper.currentNodeInfo.timeNode?.interact ?: return
        val correctGroups = interact.correctGroups?.map { arrayOf<String?>(*it) }?.toTypedArray()
        if (helper.checkDragItemsSuccess(helper.dragItemsIds, correctGroups)) {
            FloatViewClickListener(view).onClick(interact.id, true, null)
        } else if (correctGroups?.any { it.filterNotNull().size == helper.dragItemsIds.size } == true) {
            AudioPlayerUtils.playStateSound(view.mContext!!, false, helper) { }
        }
    }
}
