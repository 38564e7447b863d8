/*
 * Timer-thread task that posts ProgressTimerRunnable to the view each time the Timer fires it.
 */
package com.melberix.interact_video.interact

import java.util.TimerTask

/**
 * 进度定时器任务，把执行切回主线程
 */
internal class ProgressTimerTask(val view: InteractVideoView) : TimerTask() {
    override fun run() {
        view.post(ProgressTimerRunnable(this))
    }
}
