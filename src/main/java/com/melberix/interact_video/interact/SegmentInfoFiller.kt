/*
 * Fills a segment info with the story's opening playable range. The range runs from zero to the
 * first segment node's time, or over the whole video when there is no segment node. Seeking
 * permission comes from that node, or from the story.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean
import com.melberix.interact_video.interact.bean.SegmentNodeInfoBean

internal class SegmentInfoFiller(
    private val story: StoryBean,
    private val helper: InteractVideoViewHelper,
) : Function1<SegmentNodeInfoBean, Unit> {
    override fun invoke(info: SegmentNodeInfoBean) {
        val segmentNode = story.timeNodes?.find {
            it.type == TimeNodeBean.timeNodeTypeSegment
        }
        if (segmentNode != null) {
            info.allowChangeProgress = segmentNode.allowChangeProgress
            info.startTime = 0
            // The time is in seconds and is converted to milliseconds; a time of "12.5" gives
            // 12500.
            info.endTime = (segmentNode.time!!.toFloat() * 1000).toLong()
        } else {
            // without a segment node the range covers the whole video
            info.allowChangeProgress = story.allowChangeProgress
            info.startTime = 0
            // An unknown duration gives an end time of zero.
            info.endTime =
                ((helper.getStoryDurationByVidFilename(story.vidFilename)?.duration?.toFloat() ?: 0f) * 1000).toLong()
        }
    }
}
