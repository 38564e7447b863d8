/*
 * Runs on the Timer thread and posts DelayTimerRunnable to the view, printing any error raised
 * while posting.
 */
package com.melberix.interact_video.interact

import java.util.TimerTask

/**
 * 延时定时器任务，把执行切回主线程
 */
internal class DelayTimerTask(val view: InteractVideoView) : TimerTask() {
    override fun run() {
        try {
            view.post(DelayTimerRunnable(this))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
