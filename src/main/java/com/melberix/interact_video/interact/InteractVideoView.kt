/*
 * Plays a branching interactive video in two stacked players, so the next clip loads muted and
 * transparent in the hidden player while the current one keeps showing. setUp binds the helper and
 * asks it to load data; its success callback runs startConfig, which wires both players and starts
 * the first clip through restartPlayWholeVideo. repeatTaskEvent compares the visible player's
 * position with the story's time nodes and hands matches to handleTimeNode. handleTimeNode either
 * opens the float view for an interaction or switches story through resetDataAndSwitchVideo and
 * onChangeSegment, which record the history that the previous button walks back. isShowFrontView,
 * isNeedChangeView and lastNodeMills are shared by all these paths, and the public lifecycle methods
 * pause, persist and release them.
 */
package com.melberix.interact_video.interact

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.melberix.mediaplayer.CMStdVideoView
import cn.melberix.mediaplayer.CMVideoLoadView
import cn.melberix.mediaplayer.listener.SimpleVideoPlayListener
import com.melberix.interact_video.R
import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean
import com.melberix.interact_video.interact.bean.SegmentNodeInfoBean
import com.melberix.interact_video.interact.consts.InteractLocalConst
import com.melberix.interact_video.interact.views.ControllerHelper
import com.melberix.interact_video.interact.views.FloatViewPresenter
import com.melberix.interact_video.interact.views.VideoPlayerPresenter
import com.melberix.interact_video.utils.AudioPlayerUtils
import com.melberix.interact_video.utils.CommonUtils
import com.melberix.interact_video.utils.MediaManager
import com.melberix.interact_video.utils.clickWithTrigger
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

class InteractVideoView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Counts repeatTaskEvent calls that get past the null check on currentNodeInfo. The modulo 10
     * and 40 tests use it to run cheaper checks on only some calls.
     */
    private var checkPlayStateTime = 0L

    internal var mContext: Context? = null
    /**
     * Set only by setUp. Almost every call goes through it null-safely, so before setUp most
     * actions do nothing.
     */
    internal var helper: InteractVideoViewHelper? = null
    /**
     * Created in startConfig, so it stays null until the helper reports that its data has loaded.
     */
    internal var controllerHelper: ControllerHelper? = null
    private var ivPre: ImageView? = null
    private var ivNext: ImageView? = null
    private var coverView: View? = null
    /**
     * stdVideoView and stdVideoOther swap roles. isShowFrontView decides which one is visible; the
     * other one preloads the next clip.
     */
    private lateinit var stdVideoView: CMStdVideoView
    private lateinit var stdVideoOther: CMStdVideoView
    internal var timeTipsView: TextView? = null
    internal var floatView: ConstraintLayout? = null
    /**
     * True while stdVideoView is the visible player. Only swapVisiblePlayer flips it.
     */
    private var isShowFrontView = true
    @Volatile
    private var mPlayState = -1
    @Volatile
    private var mPlayResumeState = -1
    private var progressTimer: Timer? = null
    private var delayTimer: Timer? = null
    private var timeTipsTimer: Timer? = null
    private var timeTipsTask: TimerTask? = null
    private var playButton: ImageView? = null
    /**
     * Created eagerly so the stop methods can cancel a task before any start. A cancelled
     * java.util.TimerTask cannot be scheduled again, so each start makes a new task.
     */
    private var progressTimerTask: TimerTask = createProgressTask()
    private var delayTimerTask: TimerTask = createDelayTask()
    /**
     * Time in ms of the last node handleTimeNode handled. handleTimeNode ignores nodes within 500 ms
     * of it, and switches reset it to 0 so the new clip's nodes are not filtered out.
     */
    internal var lastNodeMills = 0L
    /**
     * Position at the last time-line match. It keeps handleTimeNode from firing again while the
     * position has moved no more than 10 ms.
     */
    private var tempCurMills: Long = 0L
    /**
     * True while the hidden player is loading a clip. The onInfo listeners swap players only while
     * it is set, then clear it.
     */
    private var isNeedChangeView = false
    private val mFloatViewClickListener = FloatViewClickListener(this)
    private val mFloatViewDragListener = FloatDragListener(this)
    /**
     * -1 initially, 1 after the last toggle to foreground, 0 after the last toggle to background.
     * A repeated call with the same state returns at once.
     */
    private var isLastToggleInFront = -1

    /**
     * Chooses which layout initView inflates: 0 gives the default one, 1 the lunar one. It is read
     * from XML attributes before initView runs.
     */
    var layoutType = 0
    init {
        mContext = context
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InteractVideoView)
        layoutType = typedArray.getInteger(R.styleable.InteractVideoView_layoutType,0)
        // The TypedArray must be recycled once the value is read.
        typedArray.recycle()
        initView()
    }

    private fun initView() {
        when(layoutType){
            0->{
                View.inflate(mContext, R.layout.layout_interact_view, this)
            }
            1->{
                View.inflate(mContext, R.layout.layout_interact_view_lunar, this)
            }
        }
        // Kept invisible until resetPlayerViewSize has fitted the size.
        visibility = View.INVISIBLE
        stdVideoView = findViewById(R.id.std_video_view)
        stdVideoOther = findViewById(R.id.std_video_other)
        playButton = findViewById(R.id.playButton)
        ivPre = findViewById(R.id.iv_pre)
        ivNext = findViewById(R.id.iv_next)
        coverView = findViewById(R.id.cover_view)
        floatView = findViewById(R.id.floatView)
        // Background color 0 is fully transparent. Both player roots are cleared because the two
        // players sit on top of each other.
        stdVideoView.findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(0)
        stdVideoOther.findViewById<ConstraintLayout>(R.id.root).setBackgroundColor(0)
        stdVideoView.hideBackBtn()
        stdVideoOther.hideBackBtn()
        // An error on stdVideoView hides the cover and float view only while stdVideoView is
        // visible. Refresh shows the cover again and restarts position polling with no delay.
        stdVideoView?.setOnErrorViewShowListener(object : CMVideoLoadView.OnErrorViewShowListener {
            override fun onErrorViewShow() {
                if (isShowFrontView){
                    coverView?.visibility = View.GONE
                    floatView?.visibility = View.GONE
                }
            }

            override fun onRefreshBtnClick() {
                coverView?.visibility = View.VISIBLE
                startTimer(0)
            }
        })
        stdVideoOther?.setOnErrorViewShowListener(object : CMVideoLoadView.OnErrorViewShowListener {
            override fun onErrorViewShow() {
                // The other player's error matters only while it is the visible player.
                if (!isShowFrontView) {
                    coverView?.visibility = View.GONE
                    floatView?.visibility = View.GONE
                }
            }

            override fun onRefreshBtnClick() {
                coverView?.visibility = View.VISIBLE
                startTimer(0)
            }
        })
        initListener()
        // The front player shows its loading view until the first clip starts.
        stdVideoView.showLoadingView()
    }

    private fun initListener() {
        playButton?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A true result means the player is now playing. That gives mPlayState 0, a
                // selected button and the resume callbacks; false gives the pause path.
                val startButtonClick = fetchVisiblePlayer()?.startButtonClick()?:false
                mPlayState = if (startButtonClick) 0 else 1
                playButton?.isSelected = startButtonClick
                if (!startButtonClick) {
                    helper?.callback?.onUserPause()
                    controllerHelper?.pauseVideo()
                }else {
                    helper?.callback?.onUserResume()
                    controllerHelper?.resumeVideo()
                }
            }
        })
        coverView?.setOnClickListener {
            controllerHelper?.onScreenClick()
        }
        // An empty listener makes the float view clickable, so taps on it are consumed and do not
        // fall through to the cover's screen-click handler.
        floatView?.setOnClickListener { }
        ivPre?.clickWithTrigger(500) {
            // The step is popped first, so lastStep below is the step being returned to, not the
            // one being left.
            helper?.backStepToHistory()
            stopTimer()
            helper?.lastStep?.apply {
                val goBackStoryId = storyId
                // Computed before updateCurrentInfo, which would otherwise overwrite the storyId
                // being compared.
                val isBackToSameVideo = goBackStoryId == helper?.currentNodeInfo?.storyId
                // An empty sectionId returns to the start of the story. Otherwise the section's
                // time node gives the seek position.
                if (TextUtils.isEmpty(sectionId)) {
                    if (isBackToSameVideo) {
                        fetchVisiblePlayer()?.mediaInterface?.seekTo(0)
                        fetchVisiblePlayer()?.start()
                    } else {
                        val url = helper?.getVideoUrlByStoryId(goBackStoryId ?: "")
                        // fetchVisiblePlayer(true) returns the hidden player after muting it and
                        // setting isNeedChangeView. fetchGonePlayer still returns that same
                        // player, because isShowFrontView flips only when onInfo reports the new
                        // clip.
                        VideoPlayerPresenter.setupVideoUrl(fetchVisiblePlayer(true)!!, url ?: "", 0)
                        fetchGonePlayer().alpha = 0f
                        fetchGonePlayer().startVideo()
                    }
                } else {
                    val time = helper?.findTimeNodeById(goBackStoryId ?: "", sectionId ?: "")?.time
                    val seekTime = CommonUtils.timeStringToLong(time)
                    if (isBackToSameVideo) {
                        fetchVisiblePlayer()?.mediaInterface?.seekTo(seekTime)
                        fetchVisiblePlayer()?.start()
                    } else {
                        val url = helper?.getVideoUrlByStoryId(goBackStoryId ?: "")
                        VideoPlayerPresenter.setupVideoUrl(fetchVisiblePlayer(true)!!, url ?: "", seekTime)
                        fetchGonePlayer().alpha = 0f
                        fetchGonePlayer().startVideo()
                    }
                }
                // Current info is updated only after the seek or load, so the comparison above
                // used the old story.
                helper?.updateCurrentInfo(goBackStoryId, sectionId)
                checkPreAndNextVisible()
                stopDelayTimer()
                // Restarts progress polling after 50 ms and lifts the forced loading-view
                // suppression after 1 s.
                startDelayTimer()
                controllerHelper?.hideController()
                // Going back always closes any open interaction.
                floatView?.visibility = View.GONE
                FloatViewPresenter.dismiss()
            }
        }
        ivNext?.clickWithTrigger(500, NextSegmentClickListener(this))
    }

    private fun resetPlayerViewSize() {
        // Posted so measuredWidth and measuredHeight hold real values after layout.
        post {
            val outWidth = measuredWidth
            val outHeight = measuredHeight
            val layoutParams: ViewGroup.LayoutParams = layoutParams
            // Fit the view into a 16:9 box
            if (outWidth / outHeight.toFloat() > 16 / 9f) {
                // A view wider than 16:9 is narrowed: 2000x900 gives a ratio of 2.22, so the width
                // becomes 900*16/9 = 1600 and the height stays 900.
                layoutParams.width = (outHeight.toFloat() * 16 / 9f).toInt()
                layoutParams.height = outHeight
            } else {
                // A narrower view keeps its width: 1080x1920 gives a height of 1080*9/16 = 607.5,
                // truncated to 607.
                layoutParams.width = outWidth
                layoutParams.height = (outWidth.toFloat() * 9 / 16f).toInt()
            }
            this.layoutParams = layoutParams
            visibility = View.VISIBLE
        }
    }

    /**
     * Runs only from the helper's initSuccess. Both players must be initialised before
     * restartPlayWholeVideo loads a URL into one of them.
     */
    private fun startConfig() {
        VideoPlayerPresenter.initVideoPlayer(stdVideoView)
        VideoPlayerPresenter.initVideoPlayer(stdVideoOther)
        controllerHelper = ControllerHelper()
        controllerHelper?.setUp(this, helper)
        restartPlayWholeVideo(true)
        // stdVideoView can trigger the swap only while it is the hidden, loading player
        // (isShowFrontView false). swapVisiblePlayer pauses the old player and returns the new one,
        // which gets its volume back.
        stdVideoView?.setOnVideoPlayListener(object : SimpleVideoPlayListener() {
            override fun onInfo(infoType: Int, extra: Int) {
                // Swap to this player once it starts rendering
                if (!isShowFrontView && isNeedChangeView && (infoType == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || infoType == 10008) && extra == 0) {
                    isNeedChangeView = false
                    swapVisiblePlayer().setVolume(1f, 1f)
                }
            }

            // Either player finishing its clip goes through playComplete.
            override fun onComplete() {
                super.onComplete()
                playComplete()
            }
        })
        stdVideoOther?.setOnVideoPlayListener(object : SimpleVideoPlayListener() {
            override fun onInfo(infoType: Int, extra: Int) {
                if (isShowFrontView && isNeedChangeView && (infoType == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START || infoType == 10008) && extra == 0) {
                    isNeedChangeView = false
                    swapVisiblePlayer().setVolume(1f, 1f)
                }
            }

            override fun onComplete() {
                super.onComplete()
                playComplete()
            }
        })
    }

    /**
     * Takes one of two paths. With an empty history it starts the first story from the beginning;
     * otherwise it reloads the last step's story and seeks to the saved position.
     */
    private fun restartPlayWholeVideo(isFirstIn: Boolean = false) {
        lastNodeMills = 0
        helper?.initCurrentInfoData()
        // A null playHistoryData makes this false, so the resume path runs.
        if (helper?.playHistoryData?.segmentIds?.isEmpty() == true){
            // No story id is passed here, so the helper's default story decides the URL.
            val url = helper?.getVideoUrlByStoryId()?:""
            VideoPlayerPresenter.setupVideoUrl(fetchVisiblePlayer()!!, url)
            fetchVisiblePlayer()?.startVideo()
            val videoCount = helper?.mLocalSegmentList?.size?:0

            if (videoCount>0){
                val segmentNodeInfoBean = helper?.mLocalSegmentList?.get(0)
                if (videoCount>1){
                    // A missing startTime counts as 0. If the second segment is a segment node of
                    // the first story at 0, the first history step records it as the section;
                    // otherwise only the first segment is recorded.
                    val timeMills = helper?.mLocalSegmentList?.get(1)?.startTime?:0
                    if (timeMills == 0L && helper?.mLocalSegmentList?.get(1)?.isFirst == false) {
                        onChangeSegment(segmentNodeInfoBean?.segmentId, helper?.mLocalSegmentList?.get(1)?.segmentId, isFirstIn)
                    }else{
                        onChangeSegment(segmentNodeInfoBean?.segmentId, "", isFirstIn)
                    }
                }else{
                    onChangeSegment(segmentNodeInfoBean?.segmentId, "", isFirstIn)
                }
            }
            // Stops everything and then restarts progress polling with the default 50 ms delay.
            stopTimer()
            stopDelayTimer()
            startDelayTimer()
            return
        }
        stopTimer()
        stopDelayTimer()
        // In the resume path polling starts at once, and the play and next buttons are refreshed
        // before the URL is set.
        startTimer(0)
        checkPreAndNextVisible(isFirstIn)
        val lastStepInfo = helper?.lastStep
        val playVideoUrl = helper?.getVideoUrlByStoryId(lastStepInfo?.storyId) ?: ""
        VideoPlayerPresenter.setupVideoUrl(fetchVisiblePlayer()!!, playVideoUrl)
        val currentTime = helper?.playHistoryData?.currentTime ?: 0L
        // A saved time of 0 skips the seek, so playback starts from the beginning.
        if (currentTime != 0L) {
            fetchVisiblePlayer()?.seekTo(currentTime)
        }
        fetchVisiblePlayer()?.startVideo()
    }

    /**
     * Always stops the old timer first, so at most one progress timer runs. It ticks every 25 ms
     * after delayTime, which defaults to 50 ms.
     */
    internal fun startTimer(delayTime:Long = 50L) {
        stopTimer()
        progressTimer = Timer()
        progressTimerTask = createProgressTask()
        progressTimer?.schedule(progressTimerTask, delayTime, 25)
    }

    /**
     * The task is cancelled only when a timer exists, which makes repeated calls harmless.
     */
    internal fun stopTimer() {
        if (progressTimer != null) {
            progressTimer?.cancel()
            progressTimer = null
            progressTimerTask.cancel()
        }
    }

    internal fun stopDelayTimer() {
        if (delayTimer != null) {
            delayTimer?.cancel()
            delayTimer = null
            delayTimerTask.cancel()
        }
    }

    internal fun stopTimeTipsTimer() {
        if (timeTipsTimer != null) {
            timeTipsTimer?.cancel()
            timeTipsTimer = null
            timeTipsTask?.cancel()
        }
    }

    /**
     * Does not schedule delayTimer. It restarts the progress timer and, 1 s later, lets the
     * visible player show its loading view again.
     */
    internal fun startDelayTimer() {
        startTimer()
        postDelayed({ fetchVisiblePlayer()?.setForceUnShowLoadingView(false) }, 1000)
    }

    internal fun repeatTaskEvent(){
        if (checkPlayStateTime % 10 == 0L) {
            // Every 10th counted call syncs the play button: selected unless the player reports
            // that it is paused.
            playButton?.isSelected = fetchVisiblePlayer()?.isPause != true
        }
        // Runs until the owner has been told once. After the callback the flag is set, so the 75%
        // check never repeats.
        if (!(helper?.isCallbackPlayProgressToOwner == true)) {
            if (helper?.isPlayLastVideo == true && checkPlayStateTime % 40 == 0L) {
                val currentStatisticsData = helper?.getCurrentStatisticsData()
                if (currentStatisticsData?.isLast == true) {
                    // Notify the owner once 75% of the last segment has been played
                    try {
                        // The times are parsed as "mm:ss". For example, "03:10" gives 190 s and
                        // "04:00" gives 240 s, a ratio of 0.79, which is above 0.75 and fires the
                        // callback. A missing colon or a non-numeric part throws, the error is
                        // swallowed, and the check runs again 40 calls later.
                        val currSecond = currentStatisticsData.playTime.split(":").let {
                            it[0].toLong() * 60 + it[1].toLong()
                        }
                        val totalSecond = currentStatisticsData.sectionTime.split(":").let {
                            it[0].toLong() * 60 + it[1].toLong()
                        }
                        val playRatio = (currSecond * 1f) / totalSecond
                        if (playRatio > 0.75f) {
                            helper?.callback?.onLastVideoSegmentPlay75Percent()
                            helper?.isCallbackPlayProgressToOwner = true
                        }
                    } catch (e: Throwable) {
                    }
                }
            }
        }
        // Every 40th counted call hides the controller again while the float view is shown.
        if ( checkPlayStateTime % 40 == 0L && FloatViewPresenter.isShow()){
            controllerHelper?.hideController()
        }
        if (helper?.currentNodeInfo == null) {
            // Returning here also skips the counter increment below.
            return
        }
        val currentPositionWhenPlaying = fetchVisiblePlayer()?.currentPositionWhenPlaying ?: 0
        if (FloatViewPresenter.isShow()) {
            // While an interaction is open, buffering never shows the loading view.
            fetchVisiblePlayer()?.setForceUnShowLoadingView(true)
            val interactType = helper?.currentNodeInfo?.timeNode?.interact?.type
            if (interactType != TimeNodeBean.interactTypeAutoPause) {
                // A loopTime of 0 pauses the player once and then becomes -1, so later calls do
                // nothing. Any negative loopTime leaves playback alone.
                if ((helper?.currentNodeInfo?.loopTime ?: 0) <= 0) {
                    if (helper?.currentNodeInfo?.loopTime == 0L){
                        fetchVisiblePlayer()?.pause()
                    }
                    helper?.currentNodeInfo?.loopTime = -1L
                } else {
                    // Loop back to the node start when the loop end is reached
                    if ( abs(currentPositionWhenPlaying - (helper?.currentNodeInfo!!.currentMills + helper?.currentNodeInfo!!.loopTime))
                            <= 100
                    ) {
                        // currentMills is the position stored by showFloatView. For example, with
                        // currentMills 12000 and loopTime 3000, any position from 14900 to 15100
                        // jumps back to 12000.
                        fetchVisiblePlayer()?.mediaInterface?.seekTo(helper?.currentNodeInfo!!.currentMills)
                        fetchVisiblePlayer()?.start()
                    }
                }
            }
        } else {
            val storyId = helper?.currentNodeInfo?.storyId
            val timeLineList = storyId?.let { helper?.storyTimeNodeMap?.get(it) }
            if (timeLineList != null){
                for (timeLine in timeLineList) {
                    // A time line of 0 is never matched.
                    if (timeLine != 0L) {
                        // A 25 ms window matches the timer period. Two ticks can both land in it,
                        // for example at 4990 and 5010 around a 5000 time line. The second call
                        // passes the 10 ms check (20 ms apart), but handleTimeNode's 500 ms check on
                        // lastNodeMills then drops it.
                        if (abs(currentPositionWhenPlaying - timeLine) <= InteractLocalConst.MILLS_MISTAKE) {
                            if (abs(tempCurMills - currentPositionWhenPlaying) > 10) {
                                handleTimeNode(helper?.getInteractTimeNodeByTime(helper?.currentNodeInfo?.storyId, timeLine))
                            }
                            tempCurMills = currentPositionWhenPlaying
                        }
                    }
                }
            }
        }
        checkPlayStateTime ++
    }

    /**
     * Handles a node only if its time is more than 500 ms from lastNodeMills. lastNodeMills is set to
     * the node's time either way, so a repeated hit on the same node stays ignored.
     */
    internal fun handleTimeNode(timeNode: TimeNodeBean?) {
        if (timeNode == null) return
        val mills = CommonUtils.timeStringToLong(timeNode.time)
        if (abs(mills - lastNodeMills) > 500) {
            helper?.updateCurrentInfo(timeNode.parentStoryId, timeNode.id, timeNode)
            // An interaction node opens the float view, after pausing first if it is auto-pause.
            // Other nodes jump to their next story or segment, or, if they have an id but no next,
            // record that node as a step in the parent story.
            if (timeNode.type == TimeNodeBean.timeNodeTypeInteract) {
                if (timeNode.interact?.type == TimeNodeBean.interactTypeAutoPause) {
                    fetchVisiblePlayer()?.pause()
                }
                showFloatView(timeNode)
            } else {
                if (timeNode.next != null) {
                    // The switch must come first: it updates currentNodeInfo before
                    // onChangeSegment records the step and refreshes the buttons.
                    resetDataAndSwitchVideo(timeNode.next!!, false) { }
                    onChangeSegment(timeNode.next?.storyId, timeNode.next?.segmentNodeId)
                } else if (!TextUtils.isEmpty(timeNode.id)){
                    onChangeSegment(timeNode.parentStoryId, timeNode.id)
                }
            }
        }
        lastNodeMills = mills
    }

    internal fun showFloatView(timeNode: TimeNodeBean) {
        // Drag ids from a previous interaction are cleared before the new view is built.
        helper?.dragItemsIds?.clear()
        floatView?.visibility = View.VISIBLE
        FloatViewPresenter.buildFloatView(timeNode, fetchVideoRectF(), helper, mFloatViewDragListener, mFloatViewClickListener, null)
        // The context is cast to Activity, so the view must be created with an Activity context.
        FloatViewPresenter.show(mContext as Activity, floatView!!)
        controllerHelper?.hideController(true)
        // The current position becomes the loop start that repeatTaskEvent seeks back to.
        helper?.currentNodeInfo?.currentMills = fetchVisiblePlayer()?.currentPositionWhenPlaying ?: 0
    }

    /**
     * With [changePlayer] the hidden player is returned to load the next video;
     * the two players swap once it starts rendering.
     */
    internal fun fetchVisiblePlayer(changePlayer: Boolean = false): CMStdVideoView? {
        if (changePlayer) {
            isNeedChangeView = true
            // lastNodeMills is cleared 500 ms later, so nodes in the incoming clip are not filtered
            // against the old clip's last node time.
            postDelayed({lastNodeMills = 0}, 500)
            if (isShowFrontView) {
                // Mutes the player that is about to load, so it stays silent while it is
                // transparent.
                stdVideoOther?.setVolume(0f, 0f)
            } else {
                stdVideoView?.setVolume(0f, 0f)
            }
            return fetchGonePlayer()
        }
        return if (isShowFrontView) stdVideoView else stdVideoOther
    }

    /**
     * Hides both loading views, pauses the player being left, flips isShowFrontView and returns
     * the player that is now visible.
     */
    private fun swapVisiblePlayer(): CMStdVideoView {
        VideoPlayerPresenter.hideLoadView(stdVideoView)
        VideoPlayerPresenter.hideLoadView(stdVideoOther)
        return if (isShowFrontView) {
            stdVideoView?.alpha = 0f
            stdVideoView?.pause()
            isShowFrontView = false
            stdVideoOther?.alpha = 1f
            stdVideoOther
        } else {
            stdVideoOther?.pause()
            isShowFrontView = true
            stdVideoView?.alpha = 1f
            stdVideoView
        }
    }

    /**
     * Until swapVisiblePlayer runs, this is the same player that fetchVisiblePlayer(true) returned.
     */
    internal fun fetchGonePlayer(): CMStdVideoView {
        return if (isShowFrontView) stdVideoOther else stdVideoView
    }

    /**
     * Polling stops while the next clip is chosen. If the current story has a next link, that link
     * is followed; otherwise the next story starts from its first time node; if neither exists,
     * the history is cleared and the owner is told that playback ended. Polling restarts in every
     * case.
     */
    private fun playComplete() {
        stopTimer()
        stopDelayTimer()
        if (helper?.currentNodeInfo?.storyBean?.next != null) {
            resetDataAndSwitchVideo(helper?.currentNodeInfo?.storyBean?.next!!, false) { }
            // Reads currentNodeInfo after resetDataAndSwitchVideo updated it, so the recorded step
            // is the new destination.
            onChangeSegment(helper?.currentNodeInfo?.storyId, helper?.currentNodeInfo?.timeNodeId)
        } else {
            val nextStoryInfo = helper?.findNextStory(helper?.currentNodeInfo?.storyId)
            if (nextStoryInfo != null) {
                // Recorded with an empty section, which means the whole story. An empty or null
                // timeNodes list leaves the node null.
                onChangeSegment(nextStoryInfo.id, "")
                val timeNode = nextStoryInfo.timeNodes?.let {
                    if (it.isNotEmpty()) it[0] else null
                }
                helper?.updateCurrentInfo(nextStoryInfo.id, "", timeNode)
                val videoUrl = helper?.getVideoUrlByStoryId(helper?.currentNodeInfo?.storyId ?: "")
                VideoPlayerPresenter.setupVideoUrl(fetchVisiblePlayer(true)!!, videoUrl ?: "", 0)
                fetchGonePlayer()?.alpha = 0f
                fetchGonePlayer()?.startVideo()
            } else {
                helper?.playHistoryData?.clearData()
                helper?.callback?.onVideoPlayAllEnd()
            }
        }
        startDelayTimer()
    }

    /**
     * isSameVideo is computed before updateCurrentInfo. The same story is only seeked and
     * restarted; another story loads into the hidden player. The seek time is the node's time, or
     * 0 when segmentNodeId is empty. callback receives the looked-up node, which may be null.
     */
    internal fun resetDataAndSwitchVideo(next: StoryBean.NextStory, isBranchHistory:Boolean=false, callback: (TimeNodeBean?) -> Unit){
        val timeNode = helper?.findTimeNodeById(next.storyId, next.segmentNodeId)
        lastNodeMills = 0
        var time: Long = 0
        val isSameVideo = next.storyId == helper?.currentNodeInfo?.storyId
        helper?.updateCurrentInfo(next.storyId, next.segmentNodeId, timeNode)

        if (!TextUtils.isEmpty(next.segmentNodeId)) {
            time = CommonUtils.timeStringToLong(helper?.currentNodeInfo?.timeNode?.time)
        }
        if (isSameVideo) {
            fetchVisiblePlayer()?.mediaInterface?.seekTo(time)
            fetchVisiblePlayer()?.start()
        } else {
            val url = helper?.getVideoUrlByStoryId(helper?.currentNodeInfo?.storyId ?: "")
            VideoPlayerPresenter.setupVideoUrl(fetchVisiblePlayer(true)!!, url ?: "", time)
            fetchGonePlayer()?.alpha = 0f
            fetchGonePlayer()?.startVideo()
        }
        callback(timeNode)
    }

    /**
     * Adds the step to history and then refreshes the previous and next buttons. isFirstIn is
     * passed on to the controller.
     */
    internal fun onChangeSegment(storyId: String?, segmentId: String?, isFirstIn: Boolean = false) {
        helper?.addStepToHistory(storyId, segmentId)
        checkPreAndNextVisible(isFirstIn)
    }

    /**
     * The previous button shows only when the history holds more than one step. The next button
     * shows only when the segment after the current one is unlocked and the current segment has no
     * branch-story interaction.
     */
    private fun checkPreAndNextVisible(isFirstIn: Boolean = false) {
        lastNodeMills = 0
        controllerHelper?.checkProgressVisible(isFirstIn = isFirstIn)
        helper?.bindLastVideoPlayState(helper?.checkIsLastVideo()?:false)
        if ((helper?.playHistoryData?.segmentIds?.size ?: 0) > 1) {
            ivPre?.visibility = View.VISIBLE
        } else {
            ivPre?.visibility = View.GONE
        }
        // The current id is the last step's sectionId, or its storyId when the section is empty.
        val segmentId = helper?.lastStep?.let { if (TextUtils.isEmpty(it.sectionId)) it.storyId else it.sectionId }
        val size = helper?.mLocalSegmentList?.size?:0
        var nextIsUnlock = 0
        var currentSegment: SegmentNodeInfoBean? = null
        var branchTimeNode: TimeNodeBean? = null
        helper?.mLocalSegmentList?.forEachIndexed { index, segment ->
            if (index + 1 < size && segment.segmentId == segmentId) {
                val nextItem = helper?.mLocalSegmentList?.get(index + 1)
                // Id that unlocks the segment following the current one
                val nextSegmentId = when (val storyOrTimeNodeById = helper?.findStoryOrTimeNodeById(nextItem?.segmentId?:"")) {
                    is StoryBean -> {
                        // A next link gives its segmentNodeId, or its storyId when that is empty.
                        // With no link, or when no story or node matches, the following item's own
                        // segmentId is used.
                        storyOrTimeNodeById.next?.let { (if (TextUtils.isEmpty(it.segmentNodeId)) it.storyId else it.segmentNodeId) ?: "" } ?: (nextItem?.segmentId?:"")
                    }
                    is TimeNodeBean -> {
                        storyOrTimeNodeById.next?.let { (if (TextUtils.isEmpty(it.segmentNodeId)) it.storyId else it.segmentNodeId) ?: "" } ?: (nextItem?.segmentId?:"")
                    }
                    null -> {
                        nextItem?.segmentId?:""
                    }
                    else -> ""
                }
                val isUnlock = helper?.cacheData?.isUnlock(nextSegmentId)?:false
                if (isUnlock) {
                    nextIsUnlock = 1
                }
            }
            if (segment.segmentId == segmentId) {
                // If several entries match, the last one wins.
                currentSegment = segment
            }
        }
        currentSegment?.interactList?.let {
            for (timeNode in it) {
                if (timeNode.interact?.type == TimeNodeBean.interactTypeBranchStory) {
                    branchTimeNode = timeNode
                    break
                }
            }
        }
        if (branchTimeNode != null) {
            ivNext?.visibility = View.GONE
        } else if (nextIsUnlock != 0) {
            ivNext?.visibility = View.VISIBLE
        } else {
            ivNext?.visibility = View.GONE
        }

        // Resyncs the play button 100 ms later instead of at once.
        stdVideoView?.postDelayed({ playButton?.isSelected = fetchVisiblePlayer()?.isPause != true },100)
    }

    /**
     * Jumps to the end of the current node's loop, its start plus loopTime. For example, a start
     * of 12000 ms and loopTime 3000 seek to 15000. A loopTime of 0 or less only resumes playback.
     */
    internal fun seekToLoopTimeEnd() {
        val timeBegin: Long = CommonUtils.timeStringToLong(helper?.currentNodeInfo?.timeNode?.time)
        val loopEndTime = timeBegin + helper?.currentNodeInfo!!.loopTime
        if ((helper?.currentNodeInfo?.loopTime?:0) <= 0) {
            fetchVisiblePlayer()?.start()
        } else {
            fetchVisiblePlayer()?.setForceUnShowLoadingView(true)
            fetchVisiblePlayer()?.mediaInterface?.seekTo(loopEndTime)
            fetchVisiblePlayer()?.start()
        }
    }

    private fun createProgressTask(): TimerTask {
        // Returns a fresh task every call, because a cancelled TimerTask cannot be rescheduled.
        return ProgressTimerTask(this)
    }

    private fun createDelayTask(): TimerTask {
        return DelayTimerTask(this)
    }

    /**
     * The TextView is created once and then re-added on later calls. It is removed first because a
     * view cannot be added while it already has a parent. It is constrained to the top-right of
     * this layout's id, and its timer fires every second starting now.
     */
    private fun showTimeTips() {
        if (timeTipsView == null) {
            timeTipsView = TextView(context)
            timeTipsView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            timeTipsView!!.setTextColor(Color.parseColor("#ff0000"))
            timeTipsView!!.setPadding(20, 20, 20, 20)
        } else {
            removeView(timeTipsView)
        }
        val layoutParams: LayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.rightToRight = id
        layoutParams.topToTop = id
        timeTipsView?.layoutParams = layoutParams
        addView(timeTipsView)
        stopTimeTipsTimer()
        timeTipsTimer = Timer()
        timeTipsTask = TimeTipsTimerTask(this)
        timeTipsTimer?.schedule(timeTipsTask, 0, 1000)
    }

    /**
     * Texture view bounds in its parent's coordinates; the float view uses them to place its
     * items.
     */
    private fun fetchVideoRectF(): RectF {
        return RectF(
                fetchVisiblePlayer()!!.textureView.left.toFloat(),
                fetchVisiblePlayer()!!.textureView.top.toFloat(),
                fetchVisiblePlayer()!!.textureView.right.toFloat(),
                fetchVisiblePlayer()!!.textureView.bottom.toFloat()
        )
    }

    /**
     * Entry point for the host. Binds the helper, optionally shows time tips, asks the helper to
     * load data with startConfig as the success callback, and posts the 16:9 sizing.
     */
    fun setUp(interactVideoViewHelper: InteractVideoViewHelper) {
        helper = interactVideoViewHelper
        this.helper?.bindView(this)
        if (this.helper?.timeTipsNeedShow == true) {
            showTimeTips()
        }
        interactVideoViewHelper.resetData(object : InteractVideoViewHelper.InitSuccessListener {
            override fun initSuccess() {
                startConfig()
            }
        })
        resetPlayerViewSize()
    }

    /**
     * Going to the background records whether the player was paused (1) or playing (0, which then
     * pauses it). Coming back resumes a player that was playing. A paused one resumes only if its
     * position lies within 100 ms of a looping, non-auto-pause interaction and no float view is
     * open. For example, a node at 20000 with a 4000 loop covers 19900 to 24100.
     */
    fun toggleVideoByState(isInFront: Boolean) {
        if (isInFront) {
            if (isLastToggleInFront == 1) {
                return
            }
            if (mPlayState == 0) {
                fetchVisiblePlayer()?.start()
            } else {
                val currentPositionWhenPlaying =
                    fetchVisiblePlayer()?.currentPositionWhenPlaying ?: 0
                val lastStep = helper?.lastStep
                if (lastStep != null) {
                    val nodeId =
                        if (TextUtils.isEmpty(lastStep.sectionId)) lastStep.storyId else lastStep.sectionId

                    // Resume if the position is inside a looping interaction
                    helper?.mLocalSegmentList?.firstOrNull {
                        it.segmentId == nodeId
                    }?.let { archiveSegmentListBean ->
                        archiveSegmentListBean.interactList?.let { timeNodeList ->
                            for (timeNodeBean in timeNodeList) {
                                val timeNodeStartMills =
                                    CommonUtils.timeStringToLong(timeNodeBean.time)
                                val loopTime =
                                    CommonUtils.timeStringToLong(timeNodeBean.interact?.loopTime)
                                if (loopTime != 0L) {
                                    if (!FloatViewPresenter.isShow()
                                        && timeNodeBean.interact?.type != TimeNodeBean.interactTypeAutoPause
                                        && currentPositionWhenPlaying >= timeNodeStartMills - 100
                                        && currentPositionWhenPlaying <= timeNodeStartMills + loopTime + 100
                                    ) {
                                        fetchVisiblePlayer()?.start()
                                        mPlayState = 0
                                    }
                                }
                            }
                        }
                    }
                }
            }
            isLastToggleInFront = 1
        } else {
            if (isLastToggleInFront == 0) {
                return
            }
            if (fetchVisiblePlayer()?.isPause == true) {
                mPlayState = 1
            } else {
                mPlayState = 0
                fetchVisiblePlayer()?.pause()
            }
            isLastToggleInFront = 0
        }
    }

    fun setPlayerRadius(radius: Float) {
        // Clips the whole view to the outline from RadiusOutlineProvider.
        outlineProvider = RadiusOutlineProvider(radius)
        clipToOutline = true
    }


    /**
     * Clears and saves the history first, so restartPlayWholeVideo takes the empty-history path
     * and starts from the first story.
     */
    fun replayWholeVideo(){
        helper?.playHistoryData?.clearData()
        helper?.savePlayHistory()
        floatView?.visibility = View.GONE
        FloatViewPresenter.dismiss()
        restartPlayWholeVideo()
    }

    /**
     * Applies the same resume rules as toggleVideoByState, using mPlayResumeState. Position
     * polling restarts even when nothing was recorded.
     */
    fun onResume() {
        controllerHelper?.onResume()
        if (mPlayResumeState != -1){
            if (mPlayResumeState == 0) {
                fetchVisiblePlayer()?.start()
            } else {
                val currentPositionWhenPlaying =
                    fetchVisiblePlayer()?.currentPositionWhenPlaying ?: 0
                val lastStep = helper?.lastStep
                if (lastStep != null) {
                    val nodeId =
                        if (TextUtils.isEmpty(lastStep.sectionId)) lastStep.storyId else lastStep.sectionId

                    helper?.mLocalSegmentList?.firstOrNull {
                        it.segmentId == nodeId
                    }?.let { archiveSegmentListBean ->
                        archiveSegmentListBean.interactList?.let { timeNodeList ->
                            for (timeNodeBean in timeNodeList) {
                                val timeNodeStartMills =
                                    CommonUtils.timeStringToLong(timeNodeBean.time)
                                val loopTime =
                                    CommonUtils.timeStringToLong(timeNodeBean.interact?.loopTime)
                                if (loopTime != 0L) {
                                    if (!FloatViewPresenter.isShow()
                                        && timeNodeBean.interact?.type != TimeNodeBean.interactTypeAutoPause
                                        && currentPositionWhenPlaying >= timeNodeStartMills - 100
                                        && currentPositionWhenPlaying <= timeNodeStartMills + loopTime + 100
                                    ) {
                                        fetchVisiblePlayer()?.start()
                                        mPlayResumeState = 0
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        startDelayTimer()
    }

    /**
     * Records whether the player was already paused, then stops polling so no node fires while it
     * is paused.
     */
    fun onPause() {
        controllerHelper?.onPause()
        if (fetchVisiblePlayer()?.isPause == true) {
            mPlayResumeState = 1
        } else {
            mPlayResumeState = 0
            fetchVisiblePlayer()?.pause()
        }
        stopTimer()
        stopDelayTimer()
    }

    fun onStop() {
        // Saves the visible player's position so restartPlayWholeVideo can seek back to it.
        helper?.playHistoryData?.currentTime = fetchVisiblePlayer()?.currentPositionWhenPlaying?:0
        helper?.savePlayHistory()
    }

    fun onDestroy() {
        // While an interaction is open, the node's start time is saved instead of the live
        // position, so a restart resumes at the node.
        if (FloatViewPresenter.isShow()){
            helper?.playHistoryData?.currentTime =
                CommonUtils.timeStringToLong(helper?.currentNodeInfo?.timeNode?.time)
        }else{
            helper?.playHistoryData?.currentTime =
                fetchVisiblePlayer()?.currentPositionWhenPlaying?:0
        }
        helper?.savePlayHistory()
        // Timers stop before the players are released and the presenters and helpers are shut
        // down.
        stopTimer()
        stopDelayTimer()
        stopTimeTipsTimer()
        stdVideoView.releaseAllVideos()
        stdVideoOther.releaseAllVideos()
        helper?.onDestroy()
        controllerHelper?.onDestroy()
        AudioPlayerUtils.onDestroy()
        MediaManager.get().release()
        FloatViewPresenter.onDestroy()
    }

}
