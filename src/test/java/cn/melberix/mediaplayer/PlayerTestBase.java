/*
 * What the player tests share: a phone-like device, an Activity holding one CMStdVideoView of
 * 640x360 px, the committed 2 s clip, and touches sent through the view tree or the window.
 */
package cn.melberix.mediaplayer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melberix.example.PhoneDevice;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;

public abstract class PlayerTestBase {
    static final String CLIP = new File("example/media/clip.mp4").getAbsolutePath();

    Activity activity;
    FrameLayout frame;
    CMStdVideoView player;

    @Before
    public void setUpDevice() {
        PhoneDevice.setUp();
        CMVideoView.WIFI_TIP_DIALOG_SHOWED = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void releasePlayer() {
        if (player != null) {
            player.cancelDismissControlViewTimer();
            player.releaseAllVideos();
        }
    }

    /** A file the engine cannot read as media, so it reports an error at once. */
    static String notAVideo() throws java.io.IOException {
        File file = File.createTempFile("broken", ".mp4");
        java.nio.file.Files.write(file.toPath(), "not a video".getBytes());
        return file.getAbsolutePath();
    }

    /** attrs: pairs of attribute name and value, e.g. "cm_fallback_forward_time", "1". */
    CMStdVideoView player(String... attrs) {
        org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (int i = 0; i < attrs.length; i += 2) {
            builder.addAttribute(activity.getResources().getIdentifier(attrs[i], "attr", activity.getPackageName()), attrs[i + 1]);
        }
        AttributeSet set = builder.build();
        player = new CMStdVideoView(activity, set);
        frame = new FrameLayout(activity);
        frame.addView(player, new FrameLayout.LayoutParams(640, 360));
        activity.setContentView(frame);
        PhoneDevice.idle(20);
        return player;
    }

    /** Sets the clip up, starts it and lets it reach the playing state. */
    CMStdVideoView playing(String... attrs) {
        player(attrs);
        player.setUp(new CMDataSource(CLIP, "Clip"), 0, CMMediaExo.class);
        player.startVideo();
        waitUntil(() -> player.state == 5, 3000);
        return player;
    }

    /**
     * Lets device time pass until the condition holds, failing after maxMs. ExoPlayer's loader and
     * codec threads run in real time, so each 10 ms step also waits 2 ms of real time.
     */
    static void waitUntil(java.util.function.BooleanSupplier condition, long maxMs) {
        for (long t = 0; t < maxMs && !condition.getAsBoolean(); t += 10) {
            pass(10);
        }
        assertTrue("condition not met in " + maxMs + " ms", condition.getAsBoolean());
    }

    static void pass(long ms) {
        for (long t = 0; t < ms; t += 10) {
            PhoneDevice.idle(10);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A finger's tap on the middle of the view, sent through the Activity's content as a screen's
     * is, after the next frame has laid out what the last state change showed.
     */
    void tap(View target) {
        PhoneDevice.idle(20);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        frame.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        touch(frame, MotionEvent.ACTION_DOWN, x, y);
        touch(frame, MotionEvent.ACTION_UP, x, y);
        // A view performs its click in a message it posts on release.
        PhoneDevice.idle(10);
    }

    /** A drag in 10 steps; the finger is lifted unless up is false. */
    static void drag(View v, float x1, float y1, float x2, float y2, boolean up) {
        touch(v, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        if (up) {
            touch(v, MotionEvent.ACTION_UP, x2, y2);
        }
    }
}
