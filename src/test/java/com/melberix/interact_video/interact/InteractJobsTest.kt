/*
 * Timeline playback, interactions, controls, history, preloading and sounds through InteractVideoViewHelper.create(...).setData(...) and InteractVideoView.setUp,
 * on the tiny clips of example/media.
 */
package com.melberix.interact_video.interact

import android.graphics.Outline
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.melberix.interact_video.R
import com.melberix.interact_video.interact.InteractKit.config
import com.melberix.interact_video.interact.InteractKit.device
import com.melberix.interact_video.interact.InteractKit.drive
import com.melberix.interact_video.interact.InteractKit.floatItems
import com.melberix.interact_video.interact.InteractKit.helper
import com.melberix.interact_video.interact.InteractKit.lastSound
import com.melberix.interact_video.interact.InteractKit.media
import com.melberix.interact_video.interact.InteractKit.position
import com.melberix.interact_video.interact.InteractKit.show
import com.melberix.interact_video.interact.views.FloatViewPresenter
import com.melberix.interact_video.utils.ImageLoaderConfig
import com.melberix.interact_video.utils.InteractVideoUtils
import com.sun.net.httpserver.HttpServer
import cn.melberix.mediaplayer.CMStdVideoView
import cn.melberix.mediaplayer.HttpProxyCacheUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class InteractJobsTest {
    /**
     * Timeline config from the test resources. The other configs come from example/.
     */
    private val timeline = "src/test/resources/interact/timeline.json"
    private val interactive = "example/interactive.json"
    /**
     * Every view a test starts is kept here so that tearDown can destroy it.
     */
    private val views = mutableListOf<InteractVideoView>()
    /**
     * Records callbacks by name, such as "last", "end", "pause", "resume" and "75%", together with
     * the cached progress.
     */
    private val calls = InteractKit.Calls()

    /**
     * Builds a device activity and a helper for the config at path under the given user id. tips
     * turns on the time-tips view. The shown view is registered for teardown.
     */
    private fun start(path: String, user: String, tips: Boolean = false): InteractVideoView {
        val activity = device()
        val helper = helper(activity, config(path), user, calls).hasTimeTipsView(tips)
        return show(activity, helper).also { views.add(it) }
    }

    @After
    fun tearDown() {
        views.forEach { it.onDestroy() }
    }

    /**
     * Renders the last step as "story/section". A story-level step has an empty section, as in
     * "s1/", and a null step renders as "null/null".
     */
    private fun step(view: InteractVideoView) = view.helper!!.lastStep.let { "${it?.storyId}/${it?.sectionId}" }

    @Test
    fun j8TimelinePlaysSegmentsThenNextStoryThenEnds() {
        val view = start(timeline, "j8")
        assertEquals("s1/", step(view))
        // Each drive call is asserted true, so its condition must hold within the given
        // milliseconds. The path is s1, then segment seg1, then story s2, with "last" reported by
        // the time s2 starts. "end" comes after that, and the history then keeps s2 with no
        // segment ids.
        assertTrue(drive(view, 6000) { step(view) == "s1/seg1" })
        assertTrue(drive(view, 5000) { step(view) == "s2/" })
        assertTrue(calls.names.contains("last"))
        assertTrue(drive(view, 6000) { calls.names.contains("end") })
        assertEquals("s2", view.helper!!.playHistoryData!!.cacheLastHistoryNode!!.storyId)
        assertTrue(view.helper!!.playHistoryData!!.segmentIds!!.isEmpty())
    }

    @Test
    fun firstStoryWithoutSegmentNodesIsTheFirstStep() {
        val activity = device()
        // The regex drops everything from the comma before the "seg1" object to the end of that
        // line. s1 then has no segment nodes and is still the first step.
        val config = config(interactive) { it.replace(Regex(""",\s*\{"id": "seg1".*"""), "") }
        val view = show(activity, helper(activity, config, "j8b", calls)).also { views.add(it) }
        assertEquals("s1/", step(view))
    }

    @Test
    fun j9InteractionsSelectPauseBranchAndDrag() {
        val view = start(interactive, "j9")
        // simple-select at 0.6 s: a wrong answer only sounds, the right one goes on
        assertTrue(drive(view, 4000) { FloatViewPresenter.isShow() })
        // Child 1 is the wrong answer: only wrong.mp3 plays and the interaction stays up. Child 0
        // is the right answer, which plays right.mp3 and closes it.
        floatItems(view).getChildAt(1).performClick()
        drive(view, 100)
        assertTrue(lastSound("$media/wrong.mp3"))
        assertTrue(FloatViewPresenter.isShow())
        floatItems(view).getChildAt(0).performClick()
        assertTrue(drive(view, 3000) { !FloatViewPresenter.isShow() })
        assertTrue(lastSound("$media/right.mp3"))
        // auto-pause in s2 waits for its tap
        assertTrue(drive(view, 8000) { FloatViewPresenter.curTimeNode?.id == "n3" && FloatViewPresenter.isShow() })
        drive(view, 100)
        // Two positions sampled 300 ms apart must be equal, which shows that the auto-pause node
        // stopped playback until it is tapped.
        val paused = position(view)
        drive(view, 300)
        assertEquals(paused, position(view))
        floatItems(view).getChildAt(0).performClick()
        // branch-story: "to-end" goes to s3
        assertTrue(drive(view, 5000) { FloatViewPresenter.curTimeNode?.id == "n4" && FloatViewPresenter.isShow() })
        floatItems(view).getChildAt(0).performClick()
        assertTrue(drive(view, 3000) { step(view) == "s3/" })
        // drag-n-drop in s3: the item is dropped on its end area
        assertTrue(drive(view, 5000) { FloatViewPresenter.curTimeNode?.id == "n5" && FloatViewPresenter.isShow() })
        drive(view, 100)
        val item = floatItems(view).getChildAt(0)
        val texture = view.fetchVisiblePlayer()!!.textureView
        val node = FloatViewPresenter.curTimeNode!!.interact!!.dragItems!![0]
        // The drop area is computed as the view computes it, from the texture view's bounds and
        // the node's size, start position and end position. second is the end rectangle.
        val end = InteractVideoUtils.buildSlideRectF(
            RectF(texture.left.toFloat(), texture.top.toFloat(), texture.right.toFloat(), texture.bottom.toFloat()),
            node.size!!, node.startPos!!, node.endPos).second
        // dx and dy are the offsets that move the item's centre onto the end area's centre.
        val dx = end.centerX() - (item.left + item.right) / 2f
        val dy = end.centerY() - (item.top + item.bottom) / 2f
        // Down at (0, 0), then move and up at (dx, dy). The gesture therefore displaces the item
        // by exactly the distance between the two centres.
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, 0f, 0f), Triple(MotionEvent.ACTION_MOVE, dx, dy), Triple(MotionEvent.ACTION_UP, dx, dy))) {
            item.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        // dragItemsIds holds the ids of the dropped items, and only item1 is expected.
        assertEquals(setOf("item1"), view.helper!!.dragItemsIds)
        assertTrue(drive(view, 3000) { !FloatViewPresenter.isShow() })
        assertTrue(drive(view, 6000) { calls.names.contains("end") })
    }

    @Test
    fun loadErrorIsHandledOnlyInTheVisiblePlayer() {
        val activity = device()
        // The first clip is copied into the cache directory so that it can be deleted later, while
        // the view is running.
        val first = File(activity.cacheDir, "first.mp4")
        File(media, "clip.mp4").copyTo(first, true)
        // s1 now plays the copy, a story s3 is appended after the story with empty timeNodes, and
        // s3's video v3 points at the missing file with a duration of 2.
        val config = config(timeline) {
            it.replace("$media/clip.mp4", first.path)
                .replace("\"timeNodes\": [] }", "\"timeNodes\": [] }, { \"id\": \"s3\", \"vidFilename\": \"v3\", \"timeNodes\": [] }")
                .replace("\"v2\":", "\"v3\": { \"cdnUrl\": \"$media/missing.mp4\", \"duration\": \"2\" }, \"v2\":")
        }
        val view = show(activity, helper(activity, config, "err", calls)).also { views.add(it) }
        val cover = view.findViewById<View>(R.id.cover_view)
        val front = view.findViewById<CMStdVideoView>(R.id.std_video_view)
        // s3's missing clip fails in the hidden front player while s2 shows in the other one
        assertTrue(drive(view, 15000) { front.state == 8 })
        assertTrue(view.fetchVisiblePlayer() != front)
        assertEquals(View.VISIBLE, cover.visibility)
        // on replay the first clip, gone meanwhile, fails in the visible other player
        first.delete()
        view.replayWholeVideo()
        assertTrue(drive(view, 6000) { view.fetchVisiblePlayer()!!.state == 8 })
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun j10PreviousAndNextButtonsWalkTheVisitedPath() {
        val view = start(timeline, "j10")
        val pre = view.findViewById<ImageView>(R.id.iv_pre)
        val next = view.findViewById<ImageView>(R.id.iv_next)
        // The previous button is hidden on the first step and appears once seg1 is reached.
        assertEquals(View.GONE, pre.visibility)
        assertTrue(drive(view, 6000) { step(view) == "s1/seg1" })
        assertEquals(View.VISIBLE, pre.visibility)
        // Previous returns to s1/ near its start, under 700 ms. Next goes back to seg1 at 1000 ms
        // or later.
        pre.performClick()
        drive(view, 100)
        assertEquals("s1/", step(view))
        assertTrue(position(view) < 700)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        drive(view, 100)
        assertEquals("s1/seg1", step(view))
        assertTrue(position(view) >= 1000)
    }

    @Test
    fun j11PlayButtonControllerAndSegmentSeekBar() {
        val view = start("example/plain.json", "j11")
        drive(view, 300)
        val play = view.findViewById<ImageView>(R.id.playButton)
        val bar = view.findViewById<View>(R.id.interactBottomBar)
        // This config shows the progress row.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_progress).visibility)
        // The first click pauses: the position is frozen, the button is unselected and the bottom
        // bar is shown. The second click selects the button again. The callbacks must be "pause"
        // then "resume", in that order.
        play.performClick()
        drive(view, 100)
        val at = position(view)
        drive(view, 300)
        assertEquals(at, position(view))
        assertFalse(play.isSelected)
        assertEquals(View.VISIBLE, bar.visibility)
        play.performClick()
        assertTrue(play.isSelected)
        assertEquals(listOf("pause", "resume"), calls.names.filter { it == "pause" || it == "resume" })
        val seekBar = view.findViewById<SeekBar>(R.id.question_seek_bar_new)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // a touch that does not move the thumb stays put
        listener.onStartTrackingTouch(seekBar)
        listener.onStopTrackingTouch(seekBar)
        drive(view, 100)
        assertTrue(position(view) >= at)
        listener.onStartTrackingTouch(seekBar)
        // Progress 1 shows "00:01/00:02" against the 2 s clip. Releasing the thumb then seeks to
        // 1000 ms or later.
        listener.onProgressChanged(seekBar, 1, true)
        assertEquals("00:01/00:02", view.findViewById<TextView>(R.id.seekbar_time_tips).text.toString())
        listener.onStopTrackingTouch(seekBar)
        drive(view, 100)
        assertTrue(position(view) >= 1000)
        // Thirteen repeatTime ticks are enough to hide the bottom bar.
        repeat(13) { view.controllerHelper!!.repeatTime() }
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun j12HistoryIsKeptPerUserAndResumedWithCallbacksAndStatistics() {
        val view = start(timeline, "j12", tips = true)
        // The 12 px radius must reach the view's outline provider.
        view.setPlayerRadius(12f)
        assertTrue(drive(view, 6000) { step(view) == "s1/seg1" })
        // After seg1, two section ids are cached, both in the callback's copy and in the helper's.
        assertEquals(2, calls.cache!!.sectionIds!!.size)
        assertEquals(2, view.helper!!.getVideoProgressCache().sectionIds!!.size)
        val stats = view.helper!!.getCurrentStatisticsData()
        // Section seg1 of story "First", course length "00:04", section time "00:01", and not the
        // last section.
        assertEquals(listOf("seg1", "First", "00:04", "00:01", false), listOf(stats.sectionId, stats.storyName, stats.courseLength, stats.sectionTime, stats.isLast))
        assertTrue(view.timeTipsView!!.text.startsWith("s1 "))
        val outline = Outline()
        view.outlineProvider.getOutline(view, outline)
        assertEquals(12f, outline.radius, 0f)
        // onPause must freeze the position, the same way the auto-pause does.
        view.onPause()
        drive(view, 100)
        val paused = position(view)
        drive(view, 300)
        assertEquals(paused, position(view))
        view.onResume()
        drive(view, 100)
        // onStop stores the current time in the history. The view is destroyed here and dropped
        // from views, so tearDown does not destroy it a second time.
        view.onStop()
        val saved = view.helper!!.playHistoryData!!.currentTime
        view.onDestroy()
        views.clear()
        // A new view for the same user resumes at s1/seg1 and reaches the saved time within 3 s.
        val again = start(timeline, "j12")
        assertEquals("s1/seg1", step(again))
        assertTrue(drive(again, 3000) { position(again) >= saved })
        // Replay cuts the visited path back to s1/ alone and restarts between 1 and 700 ms.
        again.replayWholeVideo()
        assertEquals(listOf("s1/"), again.helper!!.playHistoryData!!.segmentIds!!.map { "${it.storyId}/${it.sectionId}" })
        assertTrue(drive(again, 3000) { position(again) in 1..700 })
    }

    @Test
    fun j13PreloadsImagesAudioAndVideoIntoTheCache() {
        // Local HTTP server on a free port, chosen by port 0. It answers each path with the media
        // file of the same last segment.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val bytes = File(media, exchange.requestURI.path.substringAfterLast('/')).readBytes()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val preloaded = mutableListOf<String>()
            // The image preloader collects URLs, and only the item image is expected.
            ImageLoaderConfig.get().bindImageLoader(null, object : ImageLoaderConfig.ImageLoaderListener {
                override fun loadImage(url: String?, imageView: ImageView?) {}
                override fun imagePreLoad(urls: MutableList<String>?) { preloaded.addAll(urls!!) }
            })
            val activity = device()
            val helper = helper(activity, config(interactive, base), "j13", calls)
            views.add(show(activity, helper))
            assertEquals(listOf("$base/item.png"), preloaded)
            val audio = HttpProxyCacheUtil.getCacheAudioPath(activity)
            val video = HttpProxyCacheUtil.getCacheVideoPath(activity)
            // Polls for up to 20 s until wrong.mp3 and clip.mp4 appear in their caches. It then
            // waits 300 ms more and checks that right.mp3 has the source file's full length and
            // that s1 resolves to a local file URL.
            val deadline = System.currentTimeMillis() + 20000
            while (!File(audio, "wrong.mp3").exists() || !File(video, "clip.mp4").exists()) {
                assertTrue(System.currentTimeMillis() < deadline)
                Thread.sleep(200)
            }
            Thread.sleep(300)
            assertTrue(File(audio, "right.mp3").length() == File(media, "right.mp3").length())
            assertTrue(helper.getVideoUrlByStoryId("s1")!!.startsWith("file:"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun j14SoundComesFromTheAudioCacheAndTheLoopSeeksBackMeanwhile() {
        val activity = device()
        // right.mp3 is placed in the audio cache beforehand, and the right answer is expected to
        // play that cached path.
        val cached = File(HttpProxyCacheUtil.getCacheAudioPath(activity), "right.mp3")
        cached.parentFile!!.mkdirs()
        File(media, "right.mp3").copyTo(cached, true)
        InteractKit.sound(cached.absolutePath)
        val view = show(activity, helper(activity, config(interactive), "j14", calls)).also { views.add(it) }
        assertTrue(drive(view, 4000) { FloatViewPresenter.isShow() })
        // the node loops 0.4 s from where it showed until it is answered, turning back within 100 ms
        val loopStart = view.helper!!.currentNodeInfo.currentMills
        var furthest = 0L
        // The condition is always false, so drive runs the full 1500 ms and only samples the
        // furthest position.
        drive(view, 1500) { furthest = maxOf(furthest, position(view)); false }
        assertTrue("$loopStart $furthest", furthest in loopStart + 250..loopStart + 500)
        floatItems(view).getChildAt(0).performClick()
        assertTrue(lastSound(cached.absolutePath))
        assertTrue(FloatViewPresenter.isShow())
        assertTrue(drive(view, 3000) { !FloatViewPresenter.isShow() })
        assertTrue(position(view) >= 1000)
    }

    @Test
    fun lastSegmentReports75PercentOnce() {
        val activity = device()
        // the section is 1.2 s long, so its 75 % falls in the clip's second second
        val short = config("example/plain.json") { it.replace("\"duration\": \"2\"", "\"duration\": \"1.2\"") }
        val view = show(activity, helper(activity, short, "u75", calls)).also { views.add(it) }
        drive(view, 600)
        // "75%" must not be reported within the first 600 ms, must arrive within 4 s after that,
        // and must stay at one report after 500 ms more.
        assertFalse(calls.names.contains("75%"))
        assertTrue(drive(view, 4000) { calls.names.contains("75%") })
        drive(view, 500)
        assertEquals(1, calls.names.count { it == "75%" })
    }
}
