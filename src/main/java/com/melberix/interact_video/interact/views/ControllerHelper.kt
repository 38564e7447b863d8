/*
 * Drives the bottom control bar of InteractVideoView: a seek bar limited to the current segment,
 * its time labels, and auto-hide. setUp must run first to bind the views and the seek listener.
 * checkProgressVisible then picks the local segment from helper.lastStep, and that segment's
 * startTime is the origin for all later seek and progress math. A java.util.Timer ticks every 250
 * ms and posts repeatTime to the UI thread, which refreshes progress and counts toward hiding.
 * Seek bar values are whole seconds from the segment start, while player positions are absolute
 * milliseconds.
 */
package com.melberix.interact_video.interact.views

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melberix.interact_video.R
import com.melberix.interact_video.interact.InteractVideoView
import com.melberix.interact_video.interact.InteractVideoViewHelper
import com.melberix.interact_video.interact.bean.SegmentNodeInfoBean
import com.melberix.interact_video.utils.CommonUtils

import java.util.Timer
import java.util.TimerTask

class ControllerHelper {
    internal var interactView: InteractVideoView? = null
    private var helper: InteractVideoViewHelper? = null
    private var llProgress: LinearLayout? = null

    private var currentTextValue: TextView? = null
    private var totalTextValue: TextView? = null
    private var seekBar: SeekBar? = null
    private var seekbarTimeTips: TextView? = null


    private var controllerView: ConstraintLayout? = null

    private var timer: Timer? = null
    private var task: TimerTask? = null

    /**
     * True only between touch start and touch stop on the seek bar; while set, timer ticks neither
     * move the thumb nor count toward hiding.
     */
    private var isSliding: Boolean = false

    /**
     * Segment matching helper.lastStep, chosen in checkProgressVisible; its startTime is the
     * origin of every seek bar value, and null times count as 0.
     */
    private var localSegment: SegmentNodeInfoBean? = null

    /**
     * Counts timer ticks while the bar is shown; at 12 ticks of 250 ms, about 3 s, repeatTime
     * hides the controller.
     */
    private var visibleTime: Int = 0

    /**
     * Seek bar position, in seconds, picked by the user while dragging; -1 until the current
     * touch moves the thumb.
     */
    private var seekToProgress: Int = -1

    /**
     * Must be called before any other method: it binds the views and the seek listener; with a
     * null helper, seeking updates no nodes.
     */
    fun setUp(interactView: InteractVideoView, helper: InteractVideoViewHelper?) {
        this.interactView = interactView
        this.helper = helper
        initView()
        initListener()
    }

    private fun initListener() {
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only user drags update the tip; progress set by the timer arrives with fromUser
                // false.
                if (fromUser) {
                    if (isSliding) {
                        seekToProgress = progress
                        val localPlayTime = progress
                        // The tip shows drag position over segment length: startTime 10000,
                        // endTime 70000 and progress 15 give formatTime(15000)/formatTime(60000).
                        val maxTotalTime = (localSegment?.endTime ?: 0L) - (localSegment?.startTime
                            ?: 0L)
                        seekbarTimeTips?.text =
                            CommonUtils.formatTime(localPlayTime * 1000L) + "/" + CommonUtils.formatTime(
                                maxTotalTime)

                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekbarTimeTips?.visibility = View.VISIBLE
                isSliding = true
                seekToProgress = -1
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // A touch that did not move the thumb does not seek.
                if (isSliding && seekToProgress != -1) {
                    // Converts seconds back to absolute ms: progress 15 with startTime 10000 seeks
                    // to 25000.
                    val seekToTime = seekToProgress * 1000L + (localSegment?.startTime
                        ?: 0L)
                    // Re-points helper's current node to the nearest node for that time in the
                    // current story before the player jumps.
                    val node = helper?.getRecentNodeByTime(helper?.currentNodeInfo?.storyId, seekToTime)
                    helper?.updateCurrentInfo(helper?.currentNodeInfo?.storyId, node?.id, node)
                    // Stops both view timers and restarts only the delay timer before seeking.
                    interactView?.stopTimer()
                    interactView?.stopDelayTimer()
                    interactView?.startDelayTimer()

                    interactView?.fetchVisiblePlayer()?.mediaInterface?.seekTo(seekToTime)
                    // After the seek, any interaction whose window covers the new time is shown.
                    handlerNode(seekToTime)
                }

                seekbarTimeTips?.visibility = View.GONE
                isSliding = false
            }
        })
    }

    /**
     * Finds the segment of helper.lastStep (sectionId, or storyId when that is empty). For every
     * interaction whose window [time, time + loopTime] contains seekTo, it makes that interaction
     * current and shows its float view. Zero-length loops are skipped, and every match is handled,
     * not only the first.
     */
    private fun handlerNode(seekTo: Long) {
        val list = helper?.mLocalSegmentList
        // With no last step there is no segment to search, so nothing is shown.
        val lastStep = helper?.lastStep ?: return
        val lastStepId = if (TextUtils.isEmpty(lastStep.sectionId)) lastStep.storyId else lastStep.sectionId
        val currentLocalSegment = list?.find {
            it.segmentId == lastStepId
        }
        currentLocalSegment?.run {
            this.interactList?.forEach {
                val startTime = CommonUtils.timeStringToLong(it.time)
                val duration = CommonUtils.timeStringToLong(it.interact?.loopTime)

                if (duration != 0L && seekTo in startTime..startTime + duration) {
                    helper?.updateCurrentInfo(it.parentStoryId, it.id, it)
                    interactView?.showFloatView(it)
                }
            }
        }
    }

    private fun initView() {
        llProgress = interactView?.findViewById(R.id.ll_progress)

        currentTextValue = interactView?.findViewById(R.id.currentTextValue)
        totalTextValue = interactView?.findViewById(R.id.totalTextValue)
        seekBar = interactView?.findViewById(R.id.question_seek_bar_new)
        seekbarTimeTips = interactView?.findViewById(R.id.seekbar_time_tips)
        controllerView = interactView?.findViewById(R.id.interactBottomBar)
    }

    /**
     * 校验进度条是否需要显示
     */
    internal fun checkProgressVisible(isFirstIn: Boolean = false) {
        // Resets drag state, then rebinds localSegment using the same sectionId-or-storyId rule as
        // handlerNode; the progress row shows only if that segment allows changing progress.
        isSliding = false
        seekbarTimeTips?.visibility = View.GONE
        val lastStep = helper?.lastStep
        localSegment = helper?.mLocalSegmentList?.find {
            it.segmentId == if (TextUtils.isEmpty(lastStep?.sectionId)) lastStep?.storyId else lastStep?.sectionId
        }
        if (localSegment != null && localSegment?.allowChangeProgress == true) {
            showProgressView()

            showProgressData()
        } else {
            hideProgressView()
        }
        // The timer is started here only on first entry; later calls rely on the timer already
        // running.
        if (isFirstIn)
            startTimer()
    }

    /**
     * 设置进度显示
     */
    private fun showProgressData() {
        // Player position is absolute ms, so subtracting startTime gives segment time: 25000 −
        // 10000 = 15000 ms, which is progress 15 of max 60.
        val localPlayTime = interactView?.fetchVisiblePlayer()?.getCurrentPositionWhenPlaying()
        val maxTotalTime = (localSegment?.endTime ?: 0L) - (localSegment?.startTime ?: 0L)
        val localTime = (localPlayTime ?: 0L) - (localSegment?.startTime ?: 0L)
        Log.e("HHHHHH", "sss $localPlayTime")
        // Max is set before progress so the new progress is not clamped to an older, smaller max.
        seekBar?.max = (maxTotalTime / 1000).toInt()
        currentTextValue?.text = CommonUtils.formatTime(localTime)
        totalTextValue?.text = CommonUtils.formatTime(maxTotalTime)
        seekBar?.progress = (localTime / 1000).toInt()
    }

    internal fun repeatTime() {
        // Labels and thumb refresh only while the progress row is visible; the hide count still
        // advances.
        if (llProgress?.visibility == View.VISIBLE) {
            val currentPosition =
                interactView?.fetchVisiblePlayer()?.getCurrentPositionWhenPlaying() ?: 0L
            val currentPlayedTime = currentPosition - (localSegment?.startTime ?: 0L)

            currentTextValue?.text = CommonUtils.formatTime(currentPlayedTime)
            // While dragging, the thumb stays where the user put it.
            if (!isSliding)
                seekBar?.progress = (currentPlayedTime / 1000).toInt()
        }


        // Hiding also stops the timer, so ticks end until the controller is shown again.
        if (visibleTime >= 12) {
            hideController()
        }

        if (!isSliding)
            visibleTime++
    }

    internal fun onScreenClick() {
        if (controllerView?.visibility == View.VISIBLE) { //隐藏
            hideController()
        } else { //显示
            showController()
        }
    }

    internal fun hideController(forceGone: Boolean = false) {
        // A paused video keeps the bar up unless forceGone is set; the timer stops in both cases.
        if (!isVideoPause() || forceGone) {
            visibleTime = 0
            isSliding = false
            controllerView?.visibility = View.GONE
        }
        stopTimer()
    }

    private fun isVideoPause(): Boolean {
        return interactView?.fetchVisiblePlayer()?.isPause ?: false
    }

    /**
     * With startTime false the bar shows without ticks and so never auto-hides, as pauseVideo uses
     * it.
     */
    internal fun showController(startTime: Boolean = true) {
        visibleTime = 0
        controllerView?.visibility = View.VISIBLE



        if (startTime)
            startTimer()
    }

    private fun startTimer() {
        // Cancels any earlier timer so only one tick source runs at a time.
        stopTimer()
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                // TimerTask runs on a background thread; posting moves the view updates onto the
                // UI thread.
                interactView?.post {
                    repeatTime()
                }
            }
        }
        // Fires at once, then every 250 ms.
        timer?.schedule(task, 0, 250)
    }

    private fun stopTimer() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        if (task != null) {
            task?.cancel()
            task = null
        }
    }

    private fun showProgressView() {
        llProgress?.visibility = View.VISIBLE
    }

    private fun hideProgressView() {
        llProgress?.visibility = View.GONE
    }

    internal fun onDestroy() {
        stopTimer()
    }

    /**
     * Shows the bar with no timer, so it stays visible while paused.
     */
    fun pauseVideo() {
        stopTimer()

        showController(false)
    }

    /**
     * Resets the hide count and replaces any running timer with a fresh one.
     */
    fun resumeVideo() {
        visibleTime = 0
        stopTimer()
        startTimer()
    }

    fun onResume() {
        visibleTime = 0
        isSliding = false
        startTimer()
    }

    /**
     * Stops ticks and clears drag state so nothing updates while the host is paused.
     */
    fun onPause() {
        visibleTime = 0
        isSliding = false
        stopTimer()
    }
}
