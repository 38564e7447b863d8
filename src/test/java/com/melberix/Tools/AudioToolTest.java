/*
 * AudioTool recording to Base64 and Base64 playback, as Unity calls them, with the
 * branches: cancel, no permission (also on a recreated activity), stop without a file, Base64 that
 * does not decode.
 */
package com.melberix.Tools;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.util.Base64;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.example.PhoneDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Each test starts the host activity through UnityHost, grants RECORD_AUDIO and takes AudioTool's
 * instance for that activity. Recording tests write bytes into recordtmp.amr in the files
 * directory between the start and stop calls, then compare what the tool returns and stores in its
 * static result. The private mMediaRecorder field is read by reflection to check that no recorder
 * is left held. The playback test registers a 500 ms duration with ShadowMediaPlayer for
 * audiotmp.amr, the file the tool writes decoded bytes to, so playback ends on device time.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioToolTest
{
    /**
     * Bytes the tests write as a recording and then expect back, Base64-encoded or decoded.
     */
    private static final byte[] AMR = "#!AMR\n recorded".getBytes();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AudioTool tool;
    private File recorded;
    /**
     * Counts calls to the end-of-playback callback.
     */
    private int ended;

    @Before
    public void setUp() throws Exception {
        controller = UnityHost.start();
        activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        tool = AudioTool.getInstance(activity);
        recorded = new File(activity.getFilesDir(), "recordtmp.amr");
    }

    /**
     * Returns the recorder field's value; null means the tool holds no recorder.
     */
    private Object recorder() throws Exception {
        Field field = AudioTool.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        return field.get(tool);
    }

    @Test
    public void recordsAndHandsBackBase64() throws Exception {
        assertTrue(tool.startRecoderd());
        Files.write(recorded.toPath(), AMR); // what the microphone recorded
        String base64 = tool.stopRecord();
        assertEquals(Base64.encodeToString(AMR, Base64.DEFAULT), base64);
        // The returned Base64 is also kept in the static result, and the recording file is
        // deleted.
        assertEquals(base64, AudioTool.result);
        assertFalse(recorded.exists());
        assertNull(recorder());
    }

    @Test
    public void cancelDropsTheRecordingAndStopWithoutAFileGivesEmpty() throws Exception {
        // Presets result so the checks show that both cancel and a stop with no file overwrite it
        // with "".
        AudioTool.result = "earlier";
        tool.startRecoderd();
        Files.write(recorded.toPath(), AMR);
        tool.cancleRecord();
        assertFalse(recorded.exists());
        assertEquals("", AudioTool.result);
        assertNull(recorder());

        AudioTool.result = "earlier";
        // No bytes are written this time, so stop finds no file and returns "".
        tool.startRecoderd();
        assertEquals("", tool.stopRecord());
        assertEquals("", AudioTool.result);
        assertNull(recorder());
    }

    @Test
    public void withoutPermissionAsksAndRecordsNothing() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        // Without the permission start still returns true, but it only requests RECORD_AUDIO with
        // GET_RECORDE_AUDIO and creates no recorder.
        assertTrue(tool.startRecoderd());
        assertEquals(AudioTool.GET_RECORDE_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(recorder());
    }

    @Test
    public void aRecreatedActivityIsAskedForTheMicrophone() {
        shadowOf(activity.getApplication()).denyPermissions(RECORD_AUDIO);
        // Recreating gives a new MainActivity, and getInstance with it must send the request to
        // that new activity.
        activity = controller.recreate().get();
        AudioTool.getInstance(activity).startRecoderd();
        assertEquals(AudioTool.GET_RECORDE_AUDIO, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void playsBase64ThenPutsTheVolumeBackAndCallsBack() throws Exception {
        File played = new File(activity.getFilesDir(), "audiotmp.amr");
        // MediaInfo(500, 0) gives the file a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        // The decoded bytes are written to audiotmp.amr before playback.
        assertTrue(tool.playRecoderd(Base64.encodeToString(AMR, Base64.DEFAULT), () -> ended++));
        assertArrayEquals(AMR, Files.readAllBytes(played.toPath()));
        PhoneDevice.idle(100);
        // At 100 ms the callback has not run; after 700 ms in all, past the 500 ms duration, it
        // has run once and the volume is back to 7, not the 3 set during play.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0); // changed while it plays
        assertEquals(0, ended);
        PhoneDevice.idle(600);
        assertEquals(1, ended);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void base64ThatDoesNotDecodePlaysNothing() {
        // Input that is not Base64 gives false, writes no file and never calls back.
        assertFalse(tool.playRecoderd("@@ not base64 @@", () -> ended++));
        PhoneDevice.idle(600);
        assertFalse(new File(activity.getFilesDir(), "audiotmp.amr").exists());
        assertEquals(0, ended);
    }
}
