/*
 * The host's part (registered in robolectric.properties): an AudioTrack whose playback head moves
 * with device time while it plays, as a phone's does, instead of standing at the end of what was
 * written. ExoPlayer's position follows it, and the interactive timeline matches nodes within 25 ms.
 */
package com.melberix.example;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class PhoneAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long playedMs;
    private long lastMs = -1;

    /**
     * The head stands still while paused: its clock restarts when playing starts again.
     */
    @Implementation
    @Override
    protected void play() {
        super.play();
        lastMs = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        int written = super.getPlaybackHeadPosition();
        long now = SystemClock.uptimeMillis();
        if (lastMs >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            playedMs += now - lastMs;
        }
        lastMs = now;
        int rate = track.getSampleRate();
        // never ahead of what was written; a flush (seek) empties it
        playedMs = Math.min(playedMs, written * 1000L / rate);
        return (int) (playedMs * rate / 1000);
    }
}
