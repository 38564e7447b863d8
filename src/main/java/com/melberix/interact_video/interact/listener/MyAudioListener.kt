/*
 * Callback raised when grading completes, handing over the next id.
 */
package com.melberix.interact_video.interact.listener

/**
 *
 * 描述：    批改完成等逻辑
 **/
interface MyAudioListener {

    fun onCompleted(nextId: String)
}
