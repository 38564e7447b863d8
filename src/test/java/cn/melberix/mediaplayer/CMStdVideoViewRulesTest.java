/*
 * The player's rules: which controls each state shows and their auto-hide, double tap,
 * the mobile-data question before playback, the skip buttons' limits, controls kept through a seek,
 * clamping of drags, retry with and without a URL (resuming from the saved progress) and replay at
 * completion.
 */
package cn.melberix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.PlaybackException;
import com.melberix.example.PhoneDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CMStdVideoViewRulesTest extends PlayerTestBase {

    /**
     * Passing the player's seek loading delay plus 100 ms of device time means the delayed loading
     * display has had its turn before the controls are checked.
     */
    private static final long SEEK_WAIT = CMVideoView.SEEK_LOADING_DELAY + 100;

    /**
     * Checks the three control groups in the order top bar, bottom bar, start button; each
     * argument is a View visibility constant.
     */
    private void assertControls(int top, int bottom, int start) {
        assertEquals(top, player.topContainer.getVisibility());
        assertEquals(bottom, player.bottomContainer.getVisibility());
        assertEquals(start, player.startButton.getVisibility());
    }

    @Test
    public void eachStateShowsItsControlsAndPlayingHidesThemOnTimeout() throws Exception {
        // notAVideo() is a text file with an .mp4 name, so the engine rejects it soon after start,
        // well within the 3 s wait for state 8 below.
        player();
        player.setUp(new CMDataSource(notAVideo(), ""), 0, CMMediaExo.class);
        // Before start the top bar and start button show and the bottom bar does not.
        assertControls(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
        player.startVideo();
        assertControls(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        // State 8 hides all three groups and shows the load view's error panel instead.
        waitUntil(() -> player.state == 8, 3000);
        assertControls(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        assertEquals(View.VISIBLE, player.videoLoadView.getErrorView().getVisibility());

        // playing() builds a new player in a new frame, so the error state above does not carry
        // over.
        playing();
        player.onClickUiToggle();
        assertControls(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        // Runs the dismiss task at once instead of waiting for its timer; the idle lets anything
        // it posts run before the check.
        player.mDismissControlViewTimerTask.run();
        PhoneDevice.idle(10);
        assertControls(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
        // The seek bar stays visible after the dismiss even though the bottom bar hides.
        assertEquals(View.VISIBLE, player.seekBar.getVisibility());
    }

    @Test
    public void doubleTapTogglesPlaybackAndSingleTapTogglesControls() throws InterruptedException {
        playing();
        View surface = player.textureViewContainer;
        // The visibility is read before the tap, so the check below only needs it to have flipped,
        // whatever it was at first.
        int bottom = player.bottomContainer.getVisibility();
        touch(surface, MotionEvent.ACTION_DOWN, 300, 150);
        touch(surface, MotionEvent.ACTION_UP, 300, 150);
        // The 300 ms idle lets what the taps posted run; a single tap leaves state 5 and toggles
        // the bottom bar.
        PhoneDevice.idle(300);
        assertEquals(5, player.state);
        assertTrue(bottom != player.bottomContainer.getVisibility());
        // The double-tap window is measured in wall-clock time.
        Thread.sleep(250);

        // Two down/up pairs with no pause between them count as a double tap and move state 5 to
        // 6.
        for (int i = 0; i < 2; i++) {
            touch(surface, MotionEvent.ACTION_DOWN, 300, 150);
            touch(surface, MotionEvent.ACTION_UP, 300, 150);
        }
        PhoneDevice.idle(300);
        assertEquals(6, player.state);

        // With double taps ignored, the same pair leaves the state at 6.
        player.setIgnoreDoubleClick(true);
        for (int i = 0; i < 2; i++) {
            touch(surface, MotionEvent.ACTION_DOWN, 300, 150);
            touch(surface, MotionEvent.ACTION_UP, 300, 150);
        }
        PhoneDevice.idle(300);
        assertEquals(6, player.state);
    }

    @Test
    public void skipButtonsStepWithinTheClipOrAreGone() {
        // Without cm_fallback_forward_time the forward button is GONE.
        assertEquals(View.GONE, player().clPlayForward.getVisibility());
        // Releases this player before playing() builds another.
        player.releaseAllVideos();

        playing("cm_fallback_forward_time", "1");
        // Pausing keeps the position from moving between a click and the read after it.
        player.pause();
        player.clPlayForward.performClick();
        PhoneDevice.idle(50);
        long afterForward = player.getCurrentPositionWhenPlaying();
        // With the attribute at 1, one forward click moves at least 1000 ms.
        assertTrue(afterForward >= 1000);
        player.clPlayForward.performClick();
        PhoneDevice.idle(50);
        // A second forward click from about 1 s into the 2 s clip stops at the duration instead of
        // going past it; the delta allows 1 ms.
        assertEquals(player.getDuration(), player.getCurrentPositionWhenPlaying(), 1);
        // Seeks the engine directly to 300 ms, so a 1 s back step would go below zero; the click
        // stops at 0.
        player.mediaInterface.seekTo(300);
        PhoneDevice.idle(50);
        player.clPlayBackoff.performClick();
        PhoneDevice.idle(50);
        assertEquals(0, player.getCurrentPositionWhenPlaying());
    }

    @Test
    public void startTapOnMobileDataAsksFirstAgainAfterStop() {
        player();
        // Marks the device as on a cellular network, so starting an http source asks first.
        PhoneDevice.setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        player.setUp(new CMDataSource("http://127.0.0.1:8765/clip.mp4", ""), 0, CMMediaExo.class);
        tap(player.startButton);
        // The tap leaves state 0 and shows a dialog instead of starting.
        assertEquals(0, player.state);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining keeps state 0.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        PhoneDevice.idle(10);
        assertEquals(0, player.state);
        tap(player.startButton);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A second tap shows a new dialog, so declining is not remembered.
        assertTrue(again != dialog && again.isShowing());
        // Accepting starts loading: state 1.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PhoneDevice.idle(10);
        assertEquals(1, player.state);
    }

    @Test
    public void seekKeepsTheControlsUnlessItWaitsForData() {
        playing("cm_fallback_forward_time", "1");
        // Shows the controls, then taps forward during playback.
        player.onClickUiToggle();
        tap(player.clPlayForward);
        // mSeekBuffering turns false once the seek has finished; the controls are still all
        // visible then.
        waitUntil(() -> !player.mSeekBuffering, 1000);
        assertControls(View.VISIBLE, View.VISIBLE, View.VISIBLE);
        assertEquals(View.VISIBLE, player.clPlayForward.getVisibility());

        // A seek that waits for data, as on a slow network, shows the loading display until the
        // engine has it.
        player.pause();
        // Sets the flag as a seek in progress would, so the 701 report counts as waiting for data
        // after a seek.
        player.mSeekBuffering = true;
        player.onInfo(701, 0);
        pass(SEEK_WAIT);
        // After the delay the bars hide and the start button stays, with the loading panel
        // showing.
        assertControls(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
        assertEquals(View.VISIBLE, player.videoLoadView.getLoadingView().getVisibility());
        // 702 ends the wait and brings the bars back.
        player.onInfo(702, 0);
        assertControls(View.VISIBLE, View.VISIBLE, View.VISIBLE);
    }

    @Test
    public void dragsAreClampedToTheClipAndToHundredPercent() {
        playing();
        View surface = player.textureViewContainer;
        // The finger stays down, so the seek target and its text can be read; the release is sent
        // separately after the checks.
        drag(surface, 100, 100, 2000, 100, false);
        // A drag far past the right edge of the 640 px view clamps the target to the duration,
        // shown as "00:02 / 00:02".
        assertEquals(player.getDuration(), player.mSeekTimePosition);
        assertEquals("00:02 / 00:02", player.slideProgressTextView.getText().toString());
        touch(surface, MotionEvent.ACTION_UP, 2000, 100);
        // A drag far past the left edge clamps the target to 0.
        drag(surface, 500, 100, -2000, 100, false);
        assertEquals(0, player.mSeekTimePosition);
        touch(surface, MotionEvent.ACTION_UP, -2000, 100);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A vertical drag at x 500 sets the volume: far upward gives 100% and the stream's
        // maximum, and far downward gives 0%.
        drag(surface, 500, 350, 500, -2000, false);
        assertEquals("100%", player.mDialogVolumeTextView.getText().toString());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(surface, MotionEvent.ACTION_UP, 500, -2000);
        drag(surface, 500, 10, 500, 3000, false);
        assertEquals("0%", player.mDialogVolumeTextView.getText().toString());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(surface, MotionEvent.ACTION_UP, 500, 3000);

        // The same kind of drag at x 100 sets brightness instead, and far downward gives 0%.
        drag(surface, 100, 10, 100, 3000, false);
        assertEquals("0%", player.mDialogBrightnessTextView.getText().toString());
        touch(surface, MotionEvent.ACTION_UP, 100, 3000);
    }

    @Test
    public void retryResumesAtTheSavedProgressOrWantsAUrl() throws Exception {
        playing();
        // Waits until at least 700 ms in, so the position saved on error is clearly past the
        // start.
        waitUntil(() -> player.getCurrentPositionWhenPlaying() >= 700, 5000);
        // The engine reports a failure mid-clip.
        player.onError(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, 0);
        // The error stores the position in mCurrentPosition.
        long saved = player.mCurrentPosition;
        assertTrue(saved >= 700);
        // Tapping the error panel's retry button starts loading again (state 1), and playback
        // resumes at or after the saved position.
        tap(player.videoLoadView.getView(R.id.btn_error));
        assertEquals(1, player.state);
        waitUntil(() -> player.state == 5, 3000);
        assertTrue(player.getCurrentPositionWhenPlaying() >= saved);
        player.releaseAllVideos();

        // With cm_is_need_seek_to false no position is kept: mCurrentPosition stays 0 and the
        // retry plays from under 700 ms.
        playing("cm_is_need_seek_to", "false");
        waitUntil(() -> player.getCurrentPositionWhenPlaying() >= 700, 5000);
        player.onError(PlaybackException.ERROR_CODE_IO_UNSPECIFIED, 0);
        assertEquals(0, player.mCurrentPosition);
        player.videoLoadView.getView(R.id.btn_error).performClick();
        waitUntil(() -> player.state == 5, 3000);
        assertTrue(player.getCurrentPositionWhenPlaying() < 700);
        player.releaseAllVideos();

        player();
        player.setUp(new CMDataSource(notAVideo(), ""), 0, CMMediaExo.class);
        player.startVideo();
        waitUntil(() -> player.state == 8, 3000);
        // Clearing urlsMap leaves the data source with no URL to retry.
        player.jzDataSource.urlsMap.clear();
        player.videoLoadView.getView(R.id.btn_error).performClick();
        // Retry then stays in state 8 and shows the cm_no_url toast.
        assertEquals(8, player.state);
        assertEquals(activity.getString(R.string.cm_no_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completionKeepsControlsAndReplayRestartsUnlessTurnedOff() {
        playing();
        // State 7 shows the load view's empty panel, which holds the replay button.
        waitUntil(() -> player.state == 7, 5000);
        assertEquals(View.VISIBLE, player.videoLoadView.getEmptyView().getVisibility());
        // Dismissing the controls at this point leaves the top bar visible.
        player.dissmissControlView();
        PhoneDevice.idle(10);
        assertEquals(View.VISIBLE, player.topContainer.getVisibility());
        // Replay starts loading again (state 1) and then plays from under 1000 ms.
        tap(player.videoLoadView.getView(R.id.againBtn));
        assertEquals(1, player.state);
        waitUntil(() -> player.state == 5, 3000);
        assertTrue(player.getCurrentPositionWhenPlaying() < 1000);
        player.releaseAllVideos();

        // With cm_is_show_replay false the whole load view is GONE at the end.
        playing("cm_is_show_replay", "false");
        waitUntil(() -> player.state == 7, 5000);
        assertEquals(View.GONE, player.videoLoadView.getVisibility());
    }
}
