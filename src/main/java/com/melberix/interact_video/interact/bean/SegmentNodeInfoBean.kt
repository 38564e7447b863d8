/*
 * Describes one video segment: its id, first-segment flag, interaction list and mutable start and
 * end times, plus a lookup that finds an interaction by its id.
 */
package com.melberix.interact_video.interact.bean

import android.text.TextUtils
import com.melberix.interact_video.bean.TimeNodeBean

data class SegmentNodeInfoBean(
    var segmentId: String,
    var isFirst: Boolean = false,
    var interactList: MutableList<TimeNodeBean>
) {
    var allowChangeProgress = false

    var startTime = 0L

    var endTime = 0L

    /**
     * 根据交互id获取对应的交互
     */
    fun getSegmentIdByInteractId(interactId: String): TimeNodeBean? {
        if (TextUtils.isEmpty(interactId)) {
            return null
        }
        var targetInteract: TimeNodeBean? = null
        // The first match wins, so later entries sharing the same id are never returned; an empty
        // id or no match yields null.
        for (it in interactList) {
            if (it.id == interactId) {
                targetInteract = it
                break
            }
        }
        return targetInteract
    }
}
