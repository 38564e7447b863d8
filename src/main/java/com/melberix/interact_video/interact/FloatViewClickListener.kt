/*
 * Reacts to an answer chosen in the floating option view. A correct selection with a next target
 * hides the options and switches video through resetDataAndSwitchVideo. That call's callback sets
 * lastNodeMills from the node time and starts the delay timer. Other correct answers play the success
 * sound first; once it ends, they hide the options, seek to the loop end and restart the delay
 * timer.
 */
package com.melberix.interact_video.interact

import android.text.TextUtils
import android.view.View
import com.melberix.interact_video.bean.CommonInteractNodeBean
import com.melberix.interact_video.interact.listener.MyClickListener
import com.melberix.interact_video.interact.views.FloatViewPresenter
import com.melberix.interact_video.utils.AudioPlayerUtils
import com.melberix.interact_video.utils.CommonUtils

/**
 * 选项点击回调
 */
internal class FloatViewClickListener(private val view: InteractVideoView) : MyClickListener {
    override fun onClick(
        interactBeanId: String,
        isCorrectNode: Boolean,
        selection: CommonInteractNodeBean.SelectionBean?,
    ) {
        if (isCorrectNode) {
            if (selection != null) {
                if (selection.next != null) {
                    view.stopTimer()
                    view.floatView?.visibility = View.GONE
                    FloatViewPresenter.dismiss()
                    view.resetDataAndSwitchVideo(
                        selection.next!!,
                        true,
                        { node ->
                            view.lastNodeMills = CommonUtils.timeStringToLong(node?.time)
                            view.startDelayTimer()
                        }
                    )
                    // currentNodeInfo is read after the switch call returns; an empty timeNodeId
                    // reports the story alone, with an empty section.
                    if (TextUtils.isEmpty(view.helper?.currentNodeInfo?.timeNodeId)) {
                        view.onChangeSegment(view.helper?.currentNodeInfo?.storyId, "")
                    } else {
                        view.onChangeSegment(
                            view.helper?.currentNodeInfo?.storyId,
                            view.helper?.currentNodeInfo?.timeNodeId
                        )
                    }
                    // On every correct path lastNodeMills is cleared 500 ms later, so the value set
                    // for the new node is only temporary.
                    view.postDelayed({
                        view.lastNodeMills = 0
                    }, 500)
                } else {
                    // With no next target, the options stay visible until the success sound
                    // finishes.
                    AudioPlayerUtils.playStateSound(
                        view.mContext!!,
                        true, view.helper
                    ) {
                        view.stopTimer()
                        view.floatView?.visibility = View.GONE
                        FloatViewPresenter.dismiss()
                        view.seekToLoopTimeEnd()
                        view.startDelayTimer()
                        view.postDelayed({
                            view.lastNodeMills = 0
                        }, 500)
                    }
                }
            } else {
                AudioPlayerUtils.playStateSound(
                    view.mContext!!,
                    true, view.helper
                ) {
                    view.stopTimer()
                    view.floatView?.visibility = View.GONE
                    FloatViewPresenter.dismiss()
                    view.seekToLoopTimeEnd()
                    view.startDelayTimer()
                    view.postDelayed({
                        view.lastNodeMills = 0
                    }, 500)
                }
            }
        } else {
            // A wrong choice only plays the failure sound; the timers and the option view are left
            // as they are.
            AudioPlayerUtils.playStateSound(
                view.mContext!!,
                false, view.helper
            ) { }
        }
    }
}
