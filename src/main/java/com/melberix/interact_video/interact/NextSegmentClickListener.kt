/*
 * Handles a tap on an ImageView by jumping to the segment that follows the current one in the
 * locally recorded path. It takes the current id from helper.lastStep and finds the entry after it
 * in mLocalSegmentList. It maps that entry to a story or time node and its next link. It then
 * passes the resulting story and section pair to a local switch routine, which seeks or reloads
 * the player, reports the change and restarts the delay timer.
 */
package com.melberix.interact_video.interact

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean
import com.melberix.interact_video.interact.views.FloatViewPresenter
import com.melberix.interact_video.interact.views.VideoPlayerPresenter
import com.melberix.interact_video.utils.CommonUtils

/**
 * 跳到已走过路径中当前片段的下一个片段
 */
internal class NextSegmentClickListener(private val view: InteractVideoView) : Function1<ImageView, Unit> {
    override fun invoke(imageView: ImageView) {
        // Switches playback to storyId and sectionId; an empty sectionId means the start of the
        // story, at time 0.
        val switchToSegment: (String, String) -> Unit = { storyId: String, sectionId: String ->
            var isSameNode = storyId == view.helper?.currentNodeInfo?.storyId
            view.helper?.updateCurrentInfo(
                storyId, sectionId
            )
            if (TextUtils.isEmpty(sectionId)) {
                // isSameNode was captured before updateCurrentInfo overwrote the current story, so
                // a jump within the same story only seeks and restarts the visible player instead
                // of loading a URL.
                if (isSameNode) {
                    view.fetchVisiblePlayer()?.mediaInterface?.seekTo(0)
                    view.fetchVisiblePlayer()?.start()
                } else {
                    val url = view.helper?.getVideoUrlByStoryId(storyId)
                    VideoPlayerPresenter.setupVideoUrl(view.fetchVisiblePlayer(true)!!, url ?: "", 0)
                    //把播放器隐藏
                    view.fetchGonePlayer().alpha = 0f
                    view.fetchGonePlayer().startVideo()
                }
            } else {
                val node = view.helper?.findTimeNodeById(storyId, sectionId)
                val time = CommonUtils.timeStringToLong(node?.time)
                if (isSameNode) {
                    view.fetchVisiblePlayer()?.mediaInterface?.seekTo(time)
                    view.fetchVisiblePlayer()?.start()
                } else {
                    // For another story, the URL goes to fetchVisiblePlayer(true) with the time
                    // node's offset as the start time; a null URL becomes an empty string.
                    val url = view.helper?.getVideoUrlByStoryId(storyId)
                    VideoPlayerPresenter.setupVideoUrl(
                        view.fetchVisiblePlayer(true)!!, url ?: "", time
                    )
                    //把播放器隐藏
                    view.fetchGonePlayer().alpha = 0f
                    view.fetchGonePlayer().startVideo()
                }
            }
            view.onChangeSegment(storyId, sectionId)
            // 重启延时定时器
            view.stopTimer()
            view.stopDelayTimer()
            view.startDelayTimer()
            view.controllerHelper?.hideController()
            view.floatView?.visibility = View.GONE
            FloatViewPresenter.dismiss()
        }

        val info = view.helper?.lastStep
        val size = view.helper?.mLocalSegmentList?.size ?: 0

        // lastStep's sectionId takes precedence over its storyId as the key matched against
        // segmentId in the path list.
        var currentSegmentId: String? = if (TextUtils.isEmpty(info?.sectionId)) info?.storyId else info?.sectionId

        var nextSectionId: String = ""
        var nextStoryId: String? = ""
        // Every matching entry that has a successor overwrites the result, so the last match wins.
        // Example: with path [A, B, C] and current B, C is resolved; with current C, j equals size
        // and nothing is set.
        view.helper?.mLocalSegmentList?.forEachIndexed { index, localNodeEntity ->
            val j = index + 1
            if (localNodeEntity.segmentId == currentSegmentId && j < size) {
                val nextEntry = view.helper?.mLocalSegmentList?.get(j)
                val nodeObj = view.helper?.findStoryOrTimeNodeById(nextEntry?.segmentId ?: "")
                if (nodeObj != null) {
                    // A node with a next link sends playback to that link's target. Without one,
                    // the successor itself is played: a story from its start, or a time node
                    // inside its parent story.
                    if (nodeObj is StoryBean) {
                        if (nodeObj.next != null) {
                            nextSectionId = nodeObj.next?.segmentNodeId ?: ""
                            nextStoryId = nodeObj.next?.storyId ?: ""
                        } else {
                            nextStoryId = nodeObj.id
                            nextSectionId = ""
                        }
                    }
                    if (nodeObj is TimeNodeBean) {
                        if (nodeObj.next != null) {
                            nextSectionId = nodeObj.next?.segmentNodeId ?: ""
                            nextStoryId = nodeObj.next?.storyId ?: ""
                        } else {
                            nextSectionId = nodeObj.id
                            nextStoryId = nodeObj.parentStoryId
                        }
                    }
                } else {
                    // If the successor id resolves to nothing, the matched entry's own segmentId
                    // is used as the story id.
                    nextStoryId = localNodeEntity.segmentId
                }
            }
        }
        // When both ids are empty, as when the current step is last or absent from the path, no
        // jump happens.
        if (!TextUtils.isEmpty(nextStoryId) || !TextUtils.isEmpty(nextSectionId)) {
            switchToSegment.invoke(nextStoryId ?: "", nextSectionId)
        }
    }
}
