/*
 * Holds the configuration of an interactive video and the per-user play history, and answers the
 * lookups the video view needs. The configuration covers stories, their time nodes and their media
 * files. Callers build an instance with create, chain setData and the other setters, then call
 * resetData. resetData sorts and filters each story's time nodes, splits them into segments, loads
 * the history Hawk stores under the user id, picks the current node and schedules media
 * preloading. The view attaches through bindView; as the viewer moves on, addStepToHistory,
 * backStepToHistory and updateCurrentInfo change the shared history and currentNodeInfo, and
 * checkIsLastVideo reports the end of playback to the callback.
 */
package com.melberix.interact_video.interact

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import cn.melberix.mediaplayer.HttpProxyCacheUtil
import com.melberix.interact_video.R
import com.melberix.interact_video.bean.GlobalConfigBean
import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean
import com.melberix.interact_video.interact.bean.CacheData
import com.melberix.interact_video.interact.bean.CurrentNodeInfo
import com.melberix.interact_video.interact.bean.HistoryNode
import com.melberix.interact_video.interact.bean.InteractConfig
import com.melberix.interact_video.interact.bean.InteractViewStatisticData
import com.melberix.interact_video.interact.bean.PlayHistoryData
import com.melberix.interact_video.interact.bean.SegmentNodeInfoBean
import com.melberix.interact_video.interact.callback.InteractViewCallback
import com.melberix.interact_video.interact.views.FloatViewPresenter
import com.melberix.interact_video.utils.CommonUtils
import com.melberix.interact_video.utils.DownloadUtil
import com.melberix.interact_video.utils.ImageLoaderConfig
import com.orhanobut.hawk.Hawk
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * Instances come only from create. The context is also used to show a toast and finish the screen
 * when a video has no URL.
 */
class InteractVideoViewHelper private constructor(internal var context: Context) {
    /**
     * Set of visited story/section pairs with each pair stored once. The callback is told whenever
     * a new pair is added, and resetData creates an empty set when none was passed.
     */
    internal var cacheData: CacheData? = null
    internal var data: InteractConfig? = null
    /**
     * Ordered steps the viewer went through, persisted by Hawk under mUserId; the last entry is
     * the current step.
     */
    internal var playHistoryData: PlayHistoryData? = null
    internal var dragItemsIds = mutableSetOf<String>()
    internal var callback: InteractViewCallback? = null
    internal var isCallbackPlayProgressToOwner = false
    private var interactView: InteractVideoView? = null
    private var resourceDownloadTimer: Timer? = null
    private var resourceDownloadTimerTask: TimerTask? = null
    internal var isPlayLastVideo = false
    internal var floatViewNeedBg = false
    internal var timeTipsNeedShow = false
    /**
     * Time of the last onPlayLastVideo callback, used to drop repeats that come within 2000 ms.
     */
    private var playLastVideoTime = 0L
    /**
     * Hawk key for the play history; it keeps this default when setData gets an empty user id.
     */
    private var mUserId: String = "un_login"

    /**
     * Maps each story id to the times of its remaining time nodes, in sorted order; handlerData
     * fills it.
     */
    internal var storyTimeNodeMap: MutableMap<String, MutableList<Long>>? = null
    /**
     * Segments of all stories in story order. Each one holds its start and end time and the
     * non-segment nodes that fall inside it.
     */
    internal var mLocalSegmentList: MutableList<SegmentNodeInfoBean>? = null

    /**
     * Volatile covers only the reference. initCurrentInfoData may replace the object, while
     * updateCurrentInfo changes the fields of the existing one.
     */
    @Volatile
    internal var currentNodeInfo = CurrentNodeInfo()

    fun setData(config: InteractConfig, cacheData: CacheData?, userId: String): InteractVideoViewHelper {
        // An empty id keeps the earlier value, so the history stays under the previous key.
        if (!TextUtils.isEmpty(userId)) {
            this.mUserId = userId
        }
        this.data = config
        this.cacheData = cacheData
        return this
    }

    fun hasTimeTipsView(hasTimeTips: Boolean): InteractVideoViewHelper {
        timeTipsNeedShow = hasTimeTips
        return this
    }

    fun getCurrentStatisticsData(): InteractViewStatisticData {
        var historyNode = lastStep
        var isLastVideo = checkIsLastVideo(false)

        // Without a history step the cached last node is used, and the result is then always
        // marked as the last video.
        if (historyNode == null) {
            historyNode = playHistoryData?.cacheLastHistoryNode
            isLastVideo = true
        }

        var id = ""
        var title: String? = ""

        // A step without a sectionId is story-level, so its story's name is the title. Otherwise
        // the title is the name of the story whose time nodes contain the section; if several do,
        // the last one wins.
        if (TextUtils.isEmpty(historyNode?.sectionId)) {
            id = historyNode?.storyId ?: ""
            data?.stories?.let { stories ->
                title = stories.find { it.id == historyNode?.storyId }?.name ?: ""
            }
        } else {
            id = historyNode?.sectionId ?: ""
            data?.stories?.let { stories ->
                stories.forEach { story ->
                    story.timeNodes?.find { it.id == historyNode?.sectionId ?: "" }?.let {
                        title = story.name
                    }
                }
            }
        }

        // Total length is the sum of every story's video duration, looked up by the story's
        // vidFilename.
        var duration = 0;
        data?.stories?.forEach {
            val videoDuration = getStoryDurationByVidFilename(it.vidFilename)?.duration ?: ""
            duration += CommonUtils.timeStringToLong(videoDuration).toInt()
        }

        // Segment that matches the step: found by storyId for a story-level step, by sectionId
        // otherwise. Without a match, start and end count as 0.
        val aims = mLocalSegmentList
            ?.find { aim: SegmentNodeInfoBean -> aim.segmentId == if (TextUtils.isEmpty(historyNode?.sectionId)) historyNode?.storyId else historyNode?.sectionId }

        val model = interactView?.fetchVisiblePlayer()

        // Values are taken relative to the segment start. For a segment from 10 to 20 with the
        // player at 14, the actual duration is 10 and the played duration is 4; with no visible
        // player the position is 0.
        val stepVideoPlayedPosition = model?.currentPositionWhenPlaying ?: 0
        val stepVideoActualDuration = (aims?.endTime ?: 0) - (aims?.startTime ?: 0)
        val stepVideoPlayedDuration = stepVideoPlayedPosition - (aims?.startTime ?: 0)
        val stepVideoActualDurationStr = CommonUtils.formatTime(stepVideoActualDuration)
        val stepVideoPlayedPositionStr = CommonUtils.formatTime(stepVideoPlayedDuration)

        return InteractViewStatisticData(
            id,
            title ?: "",
            CommonUtils.formatTime(duration.toLong()),
            stepVideoActualDurationStr,
            stepVideoPlayedPositionStr,
            isLastVideo
        )
    }

    fun hasFloatViewBg(hasBg: Boolean): InteractVideoViewHelper {
        floatViewNeedBg = hasBg
        return this
    }

    fun setCallback(callback: InteractViewCallback): InteractVideoViewHelper {
        this.callback = callback
        return this
    }

    /**
     * Prepares everything playback needs and signals initListener once that is done.
     */
    internal fun resetData(initListener: InitSuccessListener): InteractConfig {
        if (cacheData == null) {
            cacheData = CacheData(1)
            cacheData?.sectionIds = ArrayList()
        }

        // handlerData must run first because it loads playHistoryData, which initCurrentInfoData
        // reads.
        handlerData()

        initCurrentInfoData()

        preLoadResources(context)

        initListener.initSuccess()
        // Throws if setData was never called, since data is still null.
        return data!!
    }

    /**
     * Rebuilds mLocalSegmentList and storyTimeNodeMap from scratch, then loads the user's history
     * or starts an empty one.
     */
    private fun handlerData() {
        mLocalSegmentList = mutableListOf<SegmentNodeInfoBean>()
        storyTimeNodeMap = mutableMapOf<String, MutableList<Long>>()
        // 按时间排序时间节点
        data?.stories?.forEach { story ->
            val sortTimeNodes = story.timeNodes
            // Sorts the story's own list in place; getRecentNodeByTime depends on this order to
            // find the next node by time.
            if (sortTimeNodes != null && sortTimeNodes.size > 1)
                sortTimeNodes.sortBy { CommonUtils.timeStringToLong(it.time) }
            // 过滤没有交互的节点
            story.timeNodes = story.timeNodes?.filter { timeNode ->
                !(timeNode.type == TimeNodeBean.timeNodeTypeInteract && timeNode.interact == null)
            }?.toMutableList()

            // 故事开头片段：从 0 到第一个片段节点，没有片段节点时到视频结尾
            val initStorySegment = SegmentInfoFiller(story, this)
            // The story-level segment is keyed by the story id and collects the nodes before the
            // first segment node.
            var localSegmentItem: SegmentNodeInfoBean = SegmentNodeInfoBean(story.id, true, mutableListOf())

            initStorySegment(localSegmentItem)

            val timeNodeSize = story.timeNodes?.size ?: 0

            var timeNodeList = mutableListOf<Long>()
            // Example: nodes A (interact, 5), S1 (segment, 10), B (interact, 12) and S2 (segment,
            // 20) in a 30-long video give three segments: story 0–10 holding [A], S1 10–20 holding
            // [B], and S2 20–30 holding nothing.
            story.timeNodes?.forEachIndexed { index, timeNode ->
                if (timeNode.type == TimeNodeBean.timeNodeTypeSegment) {
                    // A segment node closes the segment being built and opens a new one keyed by
                    // that node's id.
                    mLocalSegmentList?.add(localSegmentItem)

                    // 片段：从当前片段节点到下一个片段节点，没有下一个时到视频结尾
                    localSegmentItem = SegmentNodeInfoBean(timeNode.id, false, mutableListOf())
                    val initTimeNodeSegment = SegmentRangeFiller(timeNode, localSegmentItem, story, timeNodeSize, timeNodeList, this)

                    initTimeNodeSegment(localSegmentItem)
                } else {
                    localSegmentItem.interactList.add(timeNode)
                }

                // The final node closes whatever segment is still open.
                if (index == timeNodeSize - 1) {
                    mLocalSegmentList?.add(localSegmentItem)
                }

                timeNodeList.add(CommonUtils.timeStringToLong(timeNode.time))
            }

            // A story with an empty list still gets one segment covering the whole video; a null
            // list adds none.
            if (story.timeNodes?.isEmpty() == true) {
                mLocalSegmentList?.add(localSegmentItem)
            }

            storyTimeNodeMap?.put(story.id, timeNodeList)
        }

        // Reports whether the config version is supported (at most 1), along with the version
        // text.
        callback?.onSdkVersionCheck(checkSdkVersion(), data?.version?.toString())

        // 初始化播放历史记录
        // 根据USER_ID 获取播放历史记录
        playHistoryData = Hawk.get(mUserId)
        // A user with no stored history starts with an empty one.
        if (playHistoryData == null) {
            playHistoryData = PlayHistoryData()
            playHistoryData?.userId = mUserId
            playHistoryData?.segmentIds = ArrayList()
        }
    }

    /**
     * Returns the first node at or after the given time. With nodes at 5, 10 and 20, a time of 12
     * gives the node at 20 and a time of 25 gives null.
     */
    internal fun getRecentNodeByTime(storyId: String?, time: Long): TimeNodeBean? {
        val timeNodes = data?.stories?.find { it.id == storyId }?.timeNodes
        return timeNodes?.find { CommonUtils.timeStringToLong(it.time) >= time }
    }

    internal fun initCurrentInfoData() {
        // With an empty history the viewer starts at the first story's first time node. A null
        // segmentIds list skips this branch and goes to the history branch.
        if (playHistoryData != null && playHistoryData?.segmentIds != null && playHistoryData?.segmentIds?.isEmpty() == true) {
            val currentStory = findFirstStory()
            val currentTimeNode = currentStory?.timeNodes?.firstOrNull()
            if (currentStory == null && currentTimeNode == null) {
                return
            }
            val currentStoryId = currentStory?.id ?: ""
            val currentTimeNodeId = currentTimeNode?.id ?: ""
            val loopTime = currentTimeNode?.interact?.loopTime ?: ""
            // This seek time comes from the node's loopTime string through timeStringToLong; 0 is
            // the fallback stored in the fifth field.
            var seekTime = CommonUtils.timeStringToLong(loopTime)
            currentNodeInfo = CurrentNodeInfo(currentStoryId, currentTimeNodeId, currentStory, currentTimeNode, 0, seekTime)
            return
        }

        // Otherwise playback resumes at the last step, on the first node of that story at or after
        // the saved currentTime.
        val historyNode = lastStep
        val seekTime = playHistoryData?.currentTime ?: 0L
        val timeNodeBean = getRecentNodeByTime(historyNode?.storyId, seekTime)
        updateCurrentInfo(historyNode?.storyId, historyNode?.sectionId, timeNodeBean)
    }

    /**
     * A given timeNode takes priority; otherwise the node is looked up by segmentId inside the
     * story. loopTime is parsed as a float and multiplied by 1000, so "2.5" becomes 2500, and a
     * node without interact gives 0.
     */
    internal fun updateCurrentInfo(storyId: String?, segmentId: String?, timeNode: TimeNodeBean? = null) {
        var currentTimeNode = if (timeNode != null) {
            timeNode
        } else {
            findTimeNodeById(storyId ?: "", segmentId ?: "")
        }
        currentNodeInfo.storyId = storyId ?: ""
        currentNodeInfo.timeNodeId = currentTimeNode?.id ?: ""
        currentNodeInfo.storyBean = findStoryByStoryId(storyId)
        currentNodeInfo.timeNode = currentTimeNode
        currentNodeInfo.loopTime = ((currentTimeNode?.interact?.loopTime?.toFloat() ?: 0f) * 1000).toLong()
    }

    /**
     * Ignores steps whose story is unknown, and steps whose non-empty segmentId is not a segment
     * node of that story.
     */
    internal fun addStepToHistory(storyId: String?, segmentId: String?) {
        if (TextUtils.isEmpty(storyId) && TextUtils.isEmpty(segmentId)) {
            return
        }
        if (data?.stories?.find { it.id == storyId } == null) {
            return
        }
        val story = data?.stories?.find { it.id == storyId }
        if (!TextUtils.isEmpty(segmentId)) {
            if (story?.timeNodes?.find { it.type == TimeNodeBean.timeNodeTypeSegment && it.id == segmentId } == null) return
        }
        val historyNode = HistoryNode(storyId, segmentId)
        // cacheData checks the whole list, so a pair is added and reported only the first time it
        // is seen.
        val node = cacheData?.sectionIds?.find { it.storyId == storyId && it.sectionId == segmentId }
        if (node == null) {
            if (cacheData?.sectionIds == null) {
                cacheData?.sectionIds = ArrayList()
            }
            cacheData?.sectionIds?.add(historyNode)
            callback?.onVideoProgressCacheChanged(cacheData)
        }

        // History skips only an immediate repeat, so moving A, B, A records three steps.
        val last = lastStep
        if (last?.storyId == historyNode.storyId && last?.sectionId == historyNode.sectionId) {
            return
        }
        playHistoryData?.segmentIds?.add(historyNode)

        // While the float view is shown, the saved resume time is the current node's own time.
        // Otherwise it is the visible player's position, or 0 without a player.
        if (FloatViewPresenter.isShow()) {
            playHistoryData?.currentTime = CommonUtils.timeStringToLong(currentNodeInfo.timeNode?.time)
        } else {
            playHistoryData?.currentTime = interactView?.fetchVisiblePlayer()?.currentPositionWhenPlaying ?: 0L
        }

        savePlayHistory()
    }

    /**
     * Writes the whole history object under the user key, replacing any earlier value.
     */
    internal fun savePlayHistory() {
        Hawk.put(mUserId, playHistoryData)
    }

    /**
     * Drops the newest step; an empty or null history is left unchanged.
     */
    internal fun backStepToHistory() {
        if (playHistoryData?.segmentIds.isNullOrEmpty().not()) {
            val historyNodeSize = playHistoryData?.segmentIds?.size ?: 1
            playHistoryData?.segmentIds?.removeAt(historyNodeSize - 1)
        }
    }

    internal val lastStep: HistoryNode? get() {
        if (!playHistoryData?.segmentIds.isNullOrEmpty()) {
            return playHistoryData?.segmentIds!![playHistoryData!!.segmentIds!!.size - 1]
        }
        return null
    }

    /**
     * Second-to-last step; this needs at least two entries.
     */
    internal fun getPreStep(): HistoryNode? {
        if (!playHistoryData?.segmentIds.isNullOrEmpty()) {
            val size = playHistoryData!!.segmentIds!!.size
            if (size > 1) {
                return playHistoryData?.segmentIds!![size - 2]
            }
        }
        return null
    }

    /**
     * Images are requested at once. Audio and video downloads run on the Timer's own thread 10000
     * ms later, unless onDestroy cancels the timer first.
     */
    private fun preLoadResources(context: Context) {
        preloadImage()
        resourceDownloadTimer = Timer()
        resourceDownloadTimerTask = object : TimerTask() {
            override fun run() {
                preLoadAudio(context)
                preLoadVideo(context)
            }
        }
        resourceDownloadTimer?.schedule(resourceDownloadTimerTask, 10000L)
    }

    private fun preloadImage() {
        val imageConfig = ImageLoaderConfig.get()
        imageConfig.preloadImage(getAllImageUrls()?.values?.map {
            it.cdnUrl
        })
    }

    /**
     * Downloads into the proxy cache folder every video except the first story's, naming each file
     * after the last path part of its URL. A file is skipped when it already exists or has a
     * sibling with the ".download" suffix. Nothing happens when the folder can neither be found
     * nor created.
     */
    private fun preLoadVideo(context: Context) {
        val videoCachePath = HttpProxyCacheUtil.getCacheVideoPath(context)
        val videoCacheFile = File(videoCachePath)
        if (!videoCacheFile.exists()) {
            videoCacheFile.mkdirs()
        }
        if (!videoCacheFile.exists()) {
            return
        }

        val preLoadVideoList = mutableListOf<String>()

        getAllVideoUrlsWithoutFirst()?.values?.apply {
            forEach { globalConfigBean ->
                val videoUrl = globalConfigBean.cdnUrl
                val fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1)
                val videoFile = File(videoCachePath + File.separator + fileName)
                val videoFileInProgress = File(videoCachePath + File.separator + fileName + ".download")
                if (!videoFile.exists() && !videoFileInProgress.exists()) {
                    preLoadVideoList.add(globalConfigBean.cdnUrl)
                }
            }
        }

        preLoadVideoList.forEach { videoUrl ->
            val fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1)
            DownloadUtil.get().downloadFile(videoUrl, videoCachePath + File.separator + fileName, 5 * 1024 * 1024L, null)
        }
    }

    /**
     * Does the same for every audio file, checking only whether the final file exists and passing
     * 0L as the third download argument.
     */
    private fun preLoadAudio(context: Context) {
        val cachePath = HttpProxyCacheUtil.getCacheAudioPath(context)
        val cacheFile = File(cachePath)
        if (!cacheFile.exists()) {
            cacheFile.mkdirs()
        }
        if (!cacheFile.exists()) {
            return
        }
        val preLoadAudioList = mutableListOf<String>()
        getAllAudioUrls()?.values?.apply {
            forEach { urlData ->
                val audioUrl = urlData.cdnUrl
                val fileName = audioUrl.substring(audioUrl.lastIndexOf("/") + 1)
                val audioFile = File(cachePath + File.separator + fileName)
                if (!audioFile.exists()) {
                    preLoadAudioList.add(urlData.cdnUrl)
                }
            }
        }
        preLoadAudioList.forEach { url ->
            val fileName = url.substring(url.lastIndexOf("/") + 1)
            DownloadUtil.get().downloadFile(url, cachePath + File.separator + fileName, 0L, null)
        }
    }

    /**
     * Looks up the videos map by the given key; callers pass a story's vidFilename.
     */
    internal fun getStoryDurationByVidFilename(vidFilename: String): GlobalConfigBean? {
        return getAllVideoUrls()
            ?.get(vidFilename)
    }

    /**
     * Returns the node that follows the first node with this id in the same story. When that node
     * is a story's last, the search goes on in the later stories.
     */
    private fun getNextInteractNode(timeNodeId: String?): TimeNodeBean? {
        data?.stories?.forEach { story ->
            val size = story.timeNodes?.size ?: 0
            val nextNode = { index: Int -> story.timeNodes?.get(index) }
            story.timeNodes?.forEachIndexed { index, timeNode ->
                if (timeNode.id == timeNodeId) {
                    if (index < size - 1) {
                        return nextNode(index + 1)
                    }
                }
            }
        }
        return null
    }

    internal fun findTimeNodeById(storyId: String, segmentId: String): TimeNodeBean? {
        return data?.stories?.find { it.id == storyId }?.timeNodes?.find { it.id == segmentId }
    }

    /**
     * Checks stories in order and returns a StoryBean when a story id matches. Otherwise it
     * returns the first TimeNodeBean with that id, or null.
     */
    internal fun findStoryOrTimeNodeById(aimId: String): Any? {
        data?.stories?.forEach { story ->
            if (story.id == aimId) {
                return story
            } else {
                story.timeNodes?.find { it.id == aimId }?.let {
                    return it
                }
            }
        }
        return null
    }

    internal fun findTimeNodeOnlyById(nodeId: String): TimeNodeBean? {
        data?.stories?.forEach { story ->
            story.timeNodes?.find { it.id == nodeId }?.let {
                return it
            }
        }
        return null
    }

    internal fun findFirstStory(): StoryBean? {
        val stories: List<StoryBean> = data?.stories ?: return null
        return if (stories.isEmpty()) null else stories[0]
    }

    /**
     * An empty id means the first story; the last story or an unknown id gives null.
     */
    internal fun findNextStory(storyId: String?): StoryBean? {
        if (TextUtils.isEmpty(storyId)) {
            return findFirstStory()
        }
        val stories = data?.stories ?: return null
        for (i in stories.indices) {
            if (stories[i].id == storyId) {
                if (i + 1 < stories.size) return stories[i + 1]
            }
        }
        return null
    }

    internal fun findTimeNodesByStoryId(storyId: String): List<TimeNodeBean>? {
        return data?.stories?.find { it.id == storyId }?.timeNodes
    }

    /**
     * Resolves the playable URL for a story's video. When the URL is missing, it clears the
     * history, resets its time, saves it, shows an error toast and finishes the Activity, then
     * returns an empty string.
     */
    internal fun getVideoUrlByStoryId(storyId: String? = ""): String? {
        val storyBean: StoryBean? = findStoryByStoryId(storyId)
        val globalConfigBean: GlobalConfigBean? = data?.videos?.get(storyBean?.vidFilename)
        if (TextUtils.isEmpty(globalConfigBean?.cdnUrl)) {
            playHistoryData?.clearData()
            playHistoryData?.currentTime = 0
            savePlayHistory()
            if (context is Activity) {
                Toast.makeText(
                    context,
                    context.getString(R.string.video_play_error),
                    Toast.LENGTH_LONG
                )
                    .show()
                (context as Activity).finish()
            }
            return ""
        }
        // HLS playlists are returned unchanged; other URLs are routed through the caching proxy.
        return if (globalConfigBean?.cdnUrl?.contains(".m3u8") == true) {
            globalConfigBean.cdnUrl
        } else {
            HttpProxyCacheUtil.getInstance().videoProxy?.getProxyUrl(globalConfigBean?.cdnUrl)
        }
    }

    /**
     * An empty list gives null and an empty id selects the first story.
     */
    internal fun findStoryByStoryId(storyId: String?): StoryBean? {
        val stories: List<StoryBean>? = data?.stories
        if (null != stories && stories.isEmpty()) {
            return null
        }
        if (TextUtils.isEmpty(storyId)) {
            return stories?.get(0)
        }
        return stories?.find { it.id == storyId }
    }

    /**
     * Compares sorted, comma-joined ids. For example, the set {b, a} gives "a, b" and matches the
     * group [a, null, b], since nulls are dropped. A group holding the same id twice can never
     * match the set.
     */
    internal fun checkDragItemsSuccess(dragItemsIds: MutableSet<String>, correctGroups: Array<Array<String?>>?): Boolean {
        val dragItemsToStr = dragItemsIds.sortedBy { it }.joinToString { it }
        correctGroups?.forEach { group ->
            val correctItemsToStr = group.filterNotNull().sortedBy { it }.joinToString { it }
            if (correctItemsToStr == dragItemsToStr) {
                return true
            }
        }
        return false
    }

    internal fun getAudioUrlByFileName(filename: String?): String {
        return data?.audios?.get(filename)?.cdnUrl ?: ""
    }

    internal fun getImageUrlByFileName(filename: String?): String {
        return data?.images?.get(filename)?.cdnUrl ?: ""
    }

    internal fun getAllImageUrls(): Map<String, GlobalConfigBean>? {
        return data?.images
    }

    internal fun getAllAudioUrls(): Map<String, GlobalConfigBean>? {
        return data?.audios
    }

    /**
     * Video map without the entry whose key is the first story's vidFilename.
     */
    private fun getAllVideoUrlsWithoutFirst(): Map<String, GlobalConfigBean>? {
        return data?.videos?.filter {
            it.key != findFirstStory()?.vidFilename
        }
    }

    private fun getAllVideoUrls(): Map<String, GlobalConfigBean>? {
        return data?.videos
    }

    /**
     * Cancels the delayed preload if it has not run yet; downloads that have already started are
     * not touched here.
     */
    fun onDestroy() {
        if (resourceDownloadTimer != null) {
            resourceDownloadTimer?.cancel()
        }
        if (resourceDownloadTimer != null) {
            resourceDownloadTimer = null
        }
        if (resourceDownloadTimerTask != null) {
            resourceDownloadTimerTask?.cancel()
        }
        if (resourceDownloadTimerTask != null) {
            resourceDownloadTimerTask = null
        }
    }

    /**
     * Called by resetData once the data is prepared and preloading is scheduled.
     */
    fun interface InitSuccessListener {
        fun initSuccess()
    }

    companion object {
        fun create(context: Context): InteractVideoViewHelper {
            return InteractVideoViewHelper(context)
        }

        /**
         * A null config, or one whose version is above 1, is unsupported.
         */
        fun checkSdkVersion(config: InteractConfig?): Boolean {
            if (null == config) return false
            return config.version <= InteractConfig.INTERACT_VIDEO_VERSION
        }
    }

    fun checkSdkVersion(): Boolean {
        return checkSdkVersion(data)
    }

    /**
     * Never null: when no cache exists it returns a new CacheData(1) without storing it.
     */
    fun getVideoProgressCache(): CacheData {
        return cacheData ?: CacheData(1)
    }

    /**
     * Passing true clears isCallbackPlayProgressToOwner and passing false sets it.
     */
    fun reconnectPlayProgressCallback(connect: Boolean) {
        isCallbackPlayProgressToOwner = !connect
    }

    /**
     * Matches only a node whose time equals the given time exactly, unlike getRecentNodeByTime.
     */
    internal fun getInteractTimeNodeByTime(storyId: String?, time: Long): TimeNodeBean? {
        data?.stories?.find { it.id == storyId }?.run {
            return this.timeNodes?.find { CommonUtils.timeStringToLong(it.time) == time }
        }
        return null
    }

    internal fun bindView(interactView: InteractVideoView?) {
        this.interactView = interactView
    }

    internal fun bindLastVideoPlayState(isPlayLastVideo: Boolean?) {
        this.isPlayLastVideo = isPlayLastVideo ?: false
    }

    /**
     * Decides from the last history step whether the current video ends playback. When auto is
     * true, it also fires onPlayLastVideo, at most once per 2000 ms. It always returns false while
     * the float view is shown.
     */
    internal fun checkIsLastVideo(auto: Boolean = true): Boolean {
        if (FloatViewPresenter.isShow()) return false

        val historyNode = lastStep
        if (TextUtils.isEmpty(historyNode?.sectionId)) {
            if (!TextUtils.isEmpty(historyNode?.storyId)) {
                var currentStory = findStoryByStoryId(historyNode?.storyId)
                // True when the story has no segment nodes, or when no story or node list was
                // found.
                val isLastSection = currentStory?.timeNodes?.none { timeNode -> timeNode.type == TimeNodeBean.timeNodeTypeSegment } != false
                val isLastStory = currentStory?.next == null
                val isLastVideo = isLastSection && isLastStory && findNextStory(historyNode?.storyId) == null
                if (isLastVideo) {
                    if (auto) {
                        // A repeat within 2000 ms skips the callback, but the result is still
                        // returned.
                        if (System.currentTimeMillis() - playLastVideoTime > 2000) {
                            callback?.onPlayLastVideo()
                            playLastVideoTime = System.currentTimeMillis()
                        }
                    }
                }
                return isLastVideo
            }
        } else {
            findTimeNodeById(historyNode?.storyId ?: "", historyNode?.sectionId ?: "")?.let { currentNode ->
                val currentNodePosition = mLocalSegmentList?.indexOfFirst { currentNode.id == it.segmentId }
                // A section that is not in the segment list is never the last video.
                if (currentNodePosition == -1) {
                    return false
                }

                // 当前片段包含分支剧情交互
                if (mLocalSegmentList?.get(currentNodePosition ?: 0)?.interactList?.find { timeNode -> timeNode.interact?.type == TimeNodeBean.interactTypeBranchStory } != null) {
                    return false
                }

                // The video is last when the node links to no next node and its segment is the
                // final entry of mLocalSegmentList.
                val isLastVideo = currentNode.next == null && (currentNodePosition ?: 0) >= (mLocalSegmentList?.size ?: 0) - 1
                if (isLastVideo) {
                    if (auto) {
                        if (System.currentTimeMillis() - playLastVideoTime > 2000) {
                            callback?.onPlayLastVideo()
                            playLastVideoTime = System.currentTimeMillis()
                        }
                    }
                }
                return isLastVideo
            }
        }
        return false
    }


}
