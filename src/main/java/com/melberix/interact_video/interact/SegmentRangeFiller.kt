/*
 * Fills a segment info with the range that starts at a given segment node. The range ends at the
 * next non-interact node, or at the video's end when the given node is the story's last segment.
 * Times are converted through CommonUtils.timeStringToLong.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean
import com.melberix.interact_video.interact.bean.SegmentNodeInfoBean
import com.melberix.interact_video.utils.CommonUtils

internal class SegmentRangeFiller(
    private val timeNodeBean: TimeNodeBean?,
    private val segmentNodeInfoBean: SegmentNodeInfoBean,
    private val story: StoryBean,
    private val length: Int,
    private val timeList: List<*>,
    private val helper: InteractVideoViewHelper,
) : Function1<SegmentNodeInfoBean, Unit> {
    override fun invoke(info: SegmentNodeInfoBean) {
        val lastSegment = story.timeNodes?.findLast {
            it.type == TimeNodeBean.timeNodeTypeSegment
        }
        // the last segment runs to the end of the video
        if (lastSegment?.id == timeNodeBean?.id) {
            info.allowChangeProgress = story.allowChangeProgress
            info.startTime = CommonUtils.timeStringToLong(timeNodeBean?.time)
            info.endTime =
                CommonUtils.timeStringToLong(helper.getStoryDurationByVidFilename(story.vidFilename)?.duration)
        } else {
            // Interact nodes are dropped, so the neighbour found below is the next segment or
            // other non-interact node.
            val list = story.timeNodes?.filter { it.type != TimeNodeBean.timeNodeTypeInteract }

            // A node that is not in the list gives -1, so the first remaining node becomes the end
            // of the range.
            val index = list?.indexOfFirst { it.id == timeNodeBean!!.id } ?: 0
            // With no following node, the info is left unchanged; for example, four filtered nodes
            // and an index of 3 set nothing.
            if ((list?.size ?: 0) > index + 1) {
                // The following node's own flag decides whether seeking is allowed within this
                // range.
                info.allowChangeProgress =
                    list?.get(index + 1)?.allowChangeProgress ?: false
                info.startTime = CommonUtils.timeStringToLong(timeNodeBean?.time)
                info.endTime = CommonUtils.timeStringToLong(list?.get(index + 1)?.time)
            }
        }
    }
}
