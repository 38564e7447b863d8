/*
 * The player library on its own: a CMStdVideoView with its own controls (skip buttons of 10 s set by
 * the cm_fallback_forward_time attribute) in an Activity, playing example/media/clip.mp4 on the
 * CMMediaExo engine. After a second of play it is paused, so every control shows, and a PNG of the
 * window is saved and its path printed.
 * Run: mvn -q test -Dtest=PlayerExample
 */
package com.melberix.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.melberix.mediaplayer.CMDataSource;
import cn.melberix.mediaplayer.CMMediaExo;
import cn.melberix.mediaplayer.CMStdVideoView;
import cn.melberix.mediaplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PlayerExample {

    @Test
    public void run() throws Exception {
        PhoneDevice.setUp();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cm_fallback_forward_time, "10")
                .build();
        CMStdVideoView player = new CMStdVideoView(activity, attrs);
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 360));
        activity.setContentView(frame);

        player.setUp(new CMDataSource(new File("example/media/clip.mp4").getAbsolutePath(), "clip.mp4"), 0, CMMediaExo.class);
        player.startVideo();
        for (int i = 0; i < 300 && player.getCurrentPositionWhenPlaying() < 1000; i++) {
            PhoneDevice.idle(10);
        }
        System.out.println("state " + player.state + ", at " + player.getCurrentPositionWhenPlaying() + " of " + player.getDuration() + " ms");
        player.pause();
        // One tick of the progress timer brings the time labels to the paused position.
        PhoneDevice.idle(400);

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/example/player.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("png: " + file.getAbsolutePath());
        player.cancelDismissControlViewTimer();
        player.releaseAllVideos();
    }
}
