/*
 * CMStdVideoView plays the clip through CMMediaExo in an Activity, with its controls,
 * gestures, skip buttons, fullscreen and the Wi-Fi dialog.
 */
package cn.melberix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import cn.melberix.mediaplayer.listener.SimpleVideoPlayListener;

import com.melberix.example.PhoneDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Two long scenarios each run on a player from the base class. The first registers a
 * SimpleVideoPlayListener that records info reports and completion in a list, then follows one
 * clip from setup through start, pause and resume to its end. The second chains gestures, the back
 * button, fullscreen and a network broadcast on one playing clip, so each step starts from the
 * position or state the step before left. Device time advances with pass and waitUntil, and
 * Thread.sleep gaps keep separate releases from counting as a double tap.
 */
@RunWith(RobolectricTestRunner.class)
public class CMStdVideoViewTest extends PlayerTestBase {

    @Test
    public void playsClipWithStateDrivenControls() {
        player();
        // Each report is stored as a "type,extra" string, so contains() can check for one exact
        // pair such as "3,0".
        List<String> reports = new ArrayList<>();
        player.setOnVideoPlayListener(new SimpleVideoPlayListener() {
            @Override
            public void onInfo(int infoType, int extra) {
                reports.add(infoType + "," + extra);
            }

            @Override
            public void onComplete() {
                reports.add("complete");
            }
        });
        player.setUp(new CMDataSource(CLIP, "Clip"), 0, CMMediaExo.class);
        // The title view takes the CMDataSource's second argument.
        assertEquals("Clip", player.titleTextView.getText().toString());
        tap(player.startButton);
        // The tap moves the player to state 1 right away, with the loading panel showing.
        assertEquals(1, player.state);
        assertEquals(View.VISIBLE, player.videoLoadView.getLoadingView().getVisibility());

        waitUntil(() -> player.state == 5, 3000);
        assertTrue(reports.contains("3,0"));
        assertTrue(player.startButton.isSelected());
        assertEquals(View.GONE, player.videoLoadView.getVisibility());
        assertSame(player.textureView.getParent(), player.textureViewContainer);
        // The texture keeps a 16:9 shape: 640x360 gives 640 * 180 / 360 = 320.
        assertEquals(320, player.textureView.getWidth() * 180 / player.textureView.getHeight());

        waitUntil(() -> player.getCurrentPositionWhenPlaying() > 0, 3000);
        // Clicking start while playing pauses, clears the button's selected flag and keeps the
        // bottom bar visible.
        player.startButton.performClick();
        assertTrue(player.isPause());
        assertFalse(player.startButton.isSelected());
        assertEquals(View.VISIBLE, player.bottomContainer.getVisibility());
        // The first read comes 100 ms after the pause so the position has settled; 300 ms later it
        // must be unchanged.
        pass(100);
        long pausedAt = player.getCurrentPositionWhenPlaying();
        pass(300);
        assertEquals(pausedAt, player.getCurrentPositionWhenPlaying());

        player.startButton.performClick();
        assertEquals(5, player.state);
        waitUntil(() -> player.state == 7, 5000);
        assertTrue(reports.contains("complete"));
        // At the end the seek bar is at 100 and the total shows "00:02" for the 2 s clip.
        assertEquals(100, player.seekBar.getProgress());
        assertEquals("00:02", player.totalTimeTextView.getText().toString());
        assertEquals(View.VISIBLE, player.videoLoadView.getEmptyView().getVisibility());
    }

    @Test
    public void gesturesSkipFullscreenAndWifiLoss() throws InterruptedException {
        playing("cm_fallback_forward_time", "1");
        View surface = player.textureViewContainer;
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starts the volume at 5 so the upward drag can be shown to raise it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // An upward drag at x 500 with the finger still down shows the volume dialog; the release
        // then hides it.
        drag(surface, 500, 300, 500, 120, false);
        assertTrue(player.mVolumeDialog.isShowing());
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5);
        touch(surface, android.view.MotionEvent.ACTION_UP, 500, 120);
        assertFalse(player.mVolumeDialog.isShowing());
        // Releases under 200 ms of wall-clock time apart make a double tap, which toggles play.
        Thread.sleep(250);

        drag(surface, 100, 300, 100, 120, true);
        // The left-side drag sets a positive window brightness.
        assertTrue(activity.getWindow().getAttributes().screenBrightness > 0);

        Thread.sleep(250);
        // Pausing makes the position after the seek equal the target exactly.
        player.pause();
        pass(100);
        // 320 px is half the 640 px width, so the target is the down position plus half the
        // duration; for the 2 s clip that is +1000 ms.
        drag(surface, 100, 100, 420, 100, false);
        assertEquals(View.VISIBLE, player.slideProgressTextView.getVisibility());
        long target = player.mSeekTimePosition;
        assertEquals(player.mGestureDownPosition + player.getDuration() / 2, target);
        touch(surface, android.view.MotionEvent.ACTION_UP, 420, 100);
        PhoneDevice.idle(50);
        assertEquals(target, player.getCurrentPositionWhenPlaying());

        // The label and the step come from cm_fallback_forward_time 1, so a back click subtracts
        // 1000 ms.
        assertEquals("Back 1s", player.tvPlayBackoff.getText().toString());
        player.clPlayBackoff.performClick();
        PhoneDevice.idle(50);
        assertEquals(target - 1000, player.getCurrentPositionWhenPlaying());

        // Fullscreen moves the player into the window's decor view with screen 1; the back button
        // returns it to the frame with screen 0.
        player.fullscreenButton.performClick();
        assertEquals(1, player.screen);
        assertSame(activity.getWindow().getDecorView(), player.getParent());
        assertEquals(View.VISIBLE, player.backButton.getVisibility());
        player.backButton.performClick();
        assertEquals(0, player.screen);
        assertSame(frame, player.getParent());

        player.start();
        // Switching to a cellular network and sending the connectivity broadcast pauses playback
        // (state 6) and shows the dialog; accepting resumes to 5 and sets WIFI_TIP_DIALOG_SHOWED,
        // which the base class resets before each test.
        player.registerWifiListener(activity);
        PhoneDevice.setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        PhoneDevice.idle(20);
        assertEquals(6, player.state);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneDevice.idle(10);
        assertEquals(5, player.state);
        assertTrue(CMVideoView.WIFI_TIP_DIALOG_SHOWED);
        player.unregisterWifiListener(activity);
    }
}
