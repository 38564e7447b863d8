/*
 * Calls repeatTaskEvent on the view when posted by ProgressTimerTask.
 */
package com.melberix.interact_video.interact

/**
 * 进度定时任务在主线程上的回调
 */
internal class ProgressTimerRunnable(private val task: ProgressTimerTask) : Runnable {
    override fun run() {
        task.view.repeatTaskEvent()
    }
}
