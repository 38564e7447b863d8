/*
 * Rules the interactive jobs rest on: the segment split and ranges, the play history and its
 * resume, the unlock check, the last-video check and the drag answer check.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.interact.InteractKit.config
import com.melberix.interact_video.interact.InteractKit.device
import com.melberix.interact_video.interact.bean.CacheData
import com.melberix.interact_video.interact.bean.HistoryNode
import com.melberix.interact_video.interact.views.FloatViewPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs under Robolectric because device() builds a real Activity and initialises Hawk and the HTTP
 * cache on its application before any helper is created.
 */
@RunWith(RobolectricTestRunner::class)
class InteractRulesTest {
    /**
     * Holds every helper that ready builds, so tearDown destroys each one, including the several
     * that a single test can make.
     */
    private val helpers = mutableListOf<InteractVideoViewHelper>()
    /**
     * One callback object is shared by every helper in a test, so names counts events from all of
     * them together, such as the "cache" and "last" counts below.
     */
    private val calls = InteractKit.Calls()

    /**
     * The user selects whose saved play history is loaded, as the resume test shows with "hist"
     * against "other". The assertions read segments and history right after resetData returns, so
     * they rely on that data being filled by then.
     */
    private fun ready(path: String, user: String = "rules"): InteractVideoViewHelper {
        FloatViewPresenter.onDestroy()
        val helper = InteractKit.helper(device(), config(path), user, calls)
        helper.resetData { }
        return helper.also { helpers.add(it) }
    }

    @After
    fun tearDown() {
        helpers.forEach { it.onDestroy() }
    }

    /**
     * Renders each local segment as "id start-end allowChangeProgress [interact ids]", so one list
     * comparison checks the whole split and each range.
     */
    private fun segments(helper: InteractVideoViewHelper) = helper.mLocalSegmentList!!.map {
        "${it.segmentId} ${it.startTime}-${it.endTime} ${it.allowChangeProgress} ${it.interactList.map { n -> n.id }}"
    }

    /**
     * Renders history as "story/section"; a step at a story's start has an empty section, which
     * gives "s1/".
     */
    private fun steps(helper: InteractVideoViewHelper) =
        helper.playHistoryData!!.segmentIds!!.map { "${it.storyId}/${it.sectionId}" }

    @Test
    fun segmentNodesSplitStoriesIntoRangesWithTheirSeekPermission() {
        val helper = ready("example/interactive.json")
        // Story s1 is cut at its segment node: s1 covers 0-1200 with node n1, and seg1 covers
        // 1200-2000. Story s2 forbids changing progress and keeps its two interact nodes.
        assertEquals(
            listOf("s1 0-1200 true [n1]", "seg1 1200-2000 true []", "s2 0-2000 false [n3, n4]", "s3 0-2000 true [n5]"),
            segments(helper))
        // The node times kept for s1, in milliseconds, include both the interact node at 600 and
        // the segment cut at 1200.
        assertEquals(listOf(600L, 1200L), helper.storyTimeNodeMap!!["s1"])
        // nodes are sorted by time and interact nodes without an interaction dropped
        val timeline = ready("src/test/resources/interact/timeline.json")
        assertEquals(listOf("seg1"), timeline.findTimeNodesByStoryId("s1")!!.map { it.id })
        assertEquals(listOf("s1 0-1000 true []", "seg1 1000-2000 false []", "s2 0-2000 false []"), segments(timeline))
    }

    @Test
    fun historyAddsStepsSkipsImmediateRepeatsGoesBackAndResumes() {
        val helper = ready("src/test/resources/interact/timeline.json", "hist")
        // The repeated ("s1", "") right after itself is skipped. The unknown story "nope", seg1
        // given under s2, and the unknown section "empty" add no step, which leaves exactly three
        // steps.
        for ((story, section) in listOf("s1" to "", "s1" to "", "s1" to "seg1", "s1" to "", "nope" to "", "s2" to "seg1", "s1" to "empty")) {
            helper.addStepToHistory(story, section)
        }
        assertEquals(listOf("s1/", "s1/seg1", "s1/"), steps(helper))
        // Only two distinct entries are unlocked, the start of s1 and seg1, though s1's start was
        // stepped twice. Each new entry fires one "cache" callback.
        assertEquals(2, helper.cacheData!!.sectionIds!!.size)
        assertEquals(2, calls.names.count { it == "cache" })
        // Going back drops the final "s1/", so seg1 becomes the last step and the start of s1
        // becomes the previous one.
        helper.backStepToHistory()
        assertEquals(HistoryNode("s1", "seg1"), helper.lastStep)
        assertEquals(HistoryNode("s1", ""), helper.getPreStep())
        helper.playHistoryData!!.currentTime = 900
        // Saves the history with its current time of 900 under user "hist", and the next ready
        // call for that user reads it back.
        helper.savePlayHistory()
        // the same user resumes at the last step, on the first node at or after the saved time
        val again = ready("src/test/resources/interact/timeline.json", "hist")
        assertEquals(listOf("s1/", "s1/seg1"), steps(again))
        // The resumed helper sits on seg1, the first node at or after the saved 900 ms, rather
        // than at the start of the story.
        assertEquals("s1 seg1", again.currentNodeInfo.toString())
        assertEquals(listOf<String>(), steps(ready("src/test/resources/interact/timeline.json", "other")))
        // cleared history keeps its last step for the statistics
        again.playHistoryData!!.clearData()
        // clearData is called a second time on history that is already empty, and the statistics
        // below still report seg1 as the last step.
        again.playHistoryData!!.clearData()
        val stats = again.getCurrentStatisticsData()
        assertEquals("seg1", stats.sectionId)
        assertTrue(stats.isLast)
    }

    @Test
    fun unlockCountsVisitedStoryStartsAndSegments() {
        // With no section ids yet, nothing counts as unlocked.
        val cache = CacheData(1)
        assertFalse(cache.isUnlock("s1"))
        cache.sectionIds = mutableListOf(HistoryNode("s1", ""), HistoryNode("s2", "seg2"))
        assertTrue(cache.isUnlock("s1"))
        assertTrue(cache.isUnlock("seg2"))
        // A story counts only through its start step, with an empty section. Visiting seg2 unlocks
        // seg2 but not its story s2.
        assertFalse(cache.isUnlock("s2"))
    }

    @Test
    fun lastVideoIsTheLastStoryWithoutSegmentsOrNextAndIsReportedOnce() {
        val helper = ready("example/interactive.json")
        // Appends straight to segmentIds, bypassing addStepToHistory and its filtering, then asks
        // whether the newest step is the last video.
        val last = { story: String, section: String ->
            helper.playHistoryData!!.segmentIds!!.add(HistoryNode(story, section))
            helper.checkIsLastVideo()
        }
        assertFalse(last("s1", ""))
        assertFalse(last("s1", "seg1"))
        assertFalse(last("s2", ""))
        assertTrue(last("s3", ""))
        // The repeated check still answers true, but the "last" callback was counted only once
        // across both calls.
        assertTrue(last("s3", ""))
        assertEquals(1, calls.names.count { it == "last" })
    }

    @Test
    fun dragItemsMatchACorrectGroupInAnyOrder() {
        val helper = ready("example/interactive.json")
        // Order inside the set doesn't matter, null slots in a group are ignored, and the matching
        // group can be any one of the groups given.
        assertTrue(helper.checkDragItemsSuccess(mutableSetOf("b", "a"), arrayOf(arrayOf("c"), arrayOf("a", null, "b"))))
        // A set holding only part of a group fails.
        assertFalse(helper.checkDragItemsSuccess(mutableSetOf("a"), arrayOf(arrayOf("a", "b"))))
        // A set holding more than a group fails too.
        assertFalse(helper.checkDragItemsSuccess(mutableSetOf("a", "b", "c"), arrayOf(arrayOf("a", "b"))))
        // A null group list fails.
        assertFalse(helper.checkDragItemsSuccess(mutableSetOf("a"), null))
    }
}
