/*
 * Restarts the view's timer once the delay posted by DelayTimerTask fires.
 */
package com.melberix.interact_video.interact

/**
 * 延时定时器到时后，在主线程重新启动计时器
 */
internal class DelayTimerRunnable(private val task: DelayTimerTask) : Runnable {
    override fun run() {
        task.view.startTimer()
    }
}
