/*
 * Timer-thread task that posts the current node ("storyId timeNodeId") and the visible player's
 * position in ms into the view's time tips.
 */
package com.melberix.interact_video.interact

import java.util.TimerTask

internal class TimeTipsTimerTask(private val view: InteractVideoView) : TimerTask() {
    override fun run() {
        view.post {
            view.timeTipsView?.text =
                "${view.helper?.currentNodeInfo}\n${view.fetchVisiblePlayer()?.currentPositionWhenPlaying ?: 0}"
        }
    }
}
