/*
 * The start: does what the host does, and no more. Under Robolectric (the phone's stand-in) it
 * launches MainActivity, sets the device up as a phone has it, serves example/media on
 * http://127.0.0.1:8765 (the CDN's stand-in), then reads the script named by -Dscript line by line:
 *   a JSON line   is passed to InteractiveVideo.trackEvent as Unity's C# does, and its reply printed
 *   wait MS       lets the device clock run, then prints the players' state and position and
 *                 whether an interaction is open
 *   tap X Y       touches the window at X,Y (pixels)
 *   drag X1 Y1 X2 Y2   drags across the window
 * UnityPlayer's stand-in prints every message that reaches Unity. After each line a PNG of the window
 * is saved and its path printed.
 * Run: mvn -q test -Dtest=StartExample -Dscript=example/sample.script
 */
package com.melberix.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melberix.KidsFLib.MainActivity;
import com.melberix.KidsFLib.R;
import com.melberix.Tools.InteractiveVideo;
import com.sun.net.httpserver.HttpServer;

import cn.melberix.mediaplayer.CMStdVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script", "example/sample.script");
        List<String> lines = Files.readAllLines(new File(script).toPath());
        File out = new File("target/start");
        out.mkdirs();
        HttpServer server = FileServer.start(new File("example/media"), 8765);
        try {
            PhoneDevice.setUp();
            // The phone's MediaPlayer plays each sound as the short clip the samples are.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View window = activity.getWindow().getDecorView();
            int n = 0;
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+");
                if (words[0].equals("wait")) {
                    PhoneDevice.idle(Long.parseLong(words[1]));
                    System.out.println(screen(window));
                } else if (words[0].equals("tap")) {
                    touch(window, MotionEvent.ACTION_DOWN, words[1], words[2]);
                    touch(window, MotionEvent.ACTION_UP, words[1], words[2]);
                    PhoneDevice.idle(100);
                } else if (words[0].equals("drag")) {
                    touch(window, MotionEvent.ACTION_DOWN, words[1], words[2]);
                    for (int i = 1; i <= 10; i++) {
                        float x = lerp(words[1], words[3], i / 10f);
                        float y = lerp(words[2], words[4], i / 10f);
                        touch(window, MotionEvent.ACTION_MOVE, String.valueOf(x), String.valueOf(y));
                        PhoneDevice.idle(20);
                    }
                    touch(window, MotionEvent.ACTION_UP, words[3], words[4]);
                    PhoneDevice.idle(100);
                } else {
                    System.out.println("reply: " + InteractiveVideo.getInstance(activity).trackEvent(line));
                    PhoneDevice.idle(100);
                }
                System.out.println("png: " + save(window, new File(out, String.format("%02d.png", ++n))));
            }
        } finally {
            server.stop(0);
        }
    }

    /** What the window shows: each interactive player's state and position, and whether an interaction is open. */
    private static String screen(View window) {
        StringBuilder text = new StringBuilder("players:");
        for (int id : new int[]{R.id.std_video_view, R.id.std_video_other}) {
            CMStdVideoView player = window.findViewById(id);
            if (player != null) {
                text.append(" state ").append(player.state).append(" at ")
                        .append(player.getCurrentPositionWhenPlaying()).append(" ms;");
            }
        }
        View floatView = window.findViewById(R.id.floatView);
        boolean open = floatView != null && floatView.isShown();
        return text.append(" interaction ").append(open ? "open" : "none").toString();
    }

    private static float lerp(String from, String to, float f) {
        float a = Float.parseFloat(from);
        return a + (Float.parseFloat(to) - a) * f;
    }

    private static void touch(View window, int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, Float.parseFloat(x), Float.parseFloat(y), 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String save(View window, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file.getAbsolutePath();
    }
}
