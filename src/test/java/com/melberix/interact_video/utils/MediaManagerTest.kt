/*
 * MediaManager: a URL is not played while offline and reports an error; a local sound plays to
 * its end and reports it once, also when the player is reused.
 */
package com.melberix.interact_video.utils

import android.content.Context
import com.melberix.example.PhoneDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MediaManagerTest {
    /**
     * The Robolectric application serves as the context for every playSound call.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Records the listener callbacks in order, so each test can check both which events came and
     * how many.
     */
    private val events = mutableListOf<String>()
    private val listener = object : MediaManager.OnSoundListener {
        override fun onError(error: String?) { events.add("error $error") }
        override fun onFinish() { events.add("finish") }
    }

    /**
     * Releases the instance that get() returns after each test so its player state doesn't carry
     * into the next one.
     */
    @After
    fun tearDown() = MediaManager.get().release()

    /**
     * Registers a 300 ms duration for the path, so the shadow player can prepare it and later
     * reach its end.
     */
    private fun known(path: String) = path.also {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(300, 0))
    }

    @Test
    fun urlIsNotPlayedWhileOffline() {
        PhoneDevice.setUp()
        PhoneDevice.setNetwork(-1, 0)
        // With the device offline, the URL is rejected with "network error" and never starts.
        MediaManager.get().playSound(context, known("http://127.0.0.1:8765/right.mp3"), listener)
        PhoneDevice.idle(500)
        assertEquals(listOf("error network error"), events)
        assertEquals(false, MediaManager.get().isPlaying)
    }

    @Test
    fun localSoundPlaysToItsEndOnceEachTime() {
        PhoneDevice.setUp()
        val sound = known("example/media/right.mp3")
        MediaManager.get().playSound(context, sound, listener)
        PhoneDevice.idle(100)
        // After 100 ms the 300 ms sound is still playing.
        assertEquals(true, MediaManager.get().isPlaying)
        PhoneDevice.idle(400)
        // By now 500 ms have passed, so the first play has finished. The second call replays the
        // same sound on the reused player.
        MediaManager.get().playSound(context, sound, listener)
        PhoneDevice.idle(500)
        // Exactly one "finish" per play shows the end is reported once each time, not repeated by
        // the reused player.
        assertEquals(listOf("finish", "finish"), events)
        assertEquals(false, MediaManager.get().isPlaying)
    }
}
