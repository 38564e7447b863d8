/*
 * InteractiveVideo.trackEvent as Unity calls it: 103 stores IS_PAD, 101 shows the interactive
 * video over Unity's view and sends 201 at the end or 203 on close, 102 removes it; each video
 * keeps its own history; messages without a playable config change nothing. Also the image
 * loader it binds for drag items, which preloads the config's images into the cache.
 */
package com.melberix.Tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.melberix.KidsFLib.MainActivity;
import com.melberix.KidsFLib.R;
import com.melberix.example.FileServer;
import com.melberix.example.PhoneDevice;
import com.melberix.interact_video.interact.InteractVideoView;
import com.melberix.interact_video.utils.ImageLoaderConfig;
import com.melberix.video.VideoFragment;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * Each test starts the host activity through UnityHost, takes InteractiveVideo's instance and
 * prepares a 101 message naming config.json. Messages are built the way Unity sends them, with the
 * data field as a JSON string nested inside the outer JSON. Results are read from three places:
 * the reply trackEvent returns, the fragment in the R.id.fl container, and the last entry of
 * UnityPlayer.messages, which records what is sent back to Unity. Device time moves in small steps
 * with short real sleeps so the player's loader threads keep up, and tearDown destroys the
 * activity after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveVideoTest
{
    /**
     * Every trackEvent call in these tests returns this reply, including calls with bad input.
     */
    private static final String REPLY = "{\"msg\": \"\"}";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private InteractiveVideo video;
    private String play;

    @Before
    public void setUp() throws Exception {
        controller = UnityHost.start();
        activity = controller.get();
        video = InteractiveVideo.getInstance(activity);
        // The default message plays story s1 with no images.
        play = play("config.json", "s1", "{}");
    }

    /** Writes a config of one story playing the 2 s clip, and returns the 101 message that names it. */
    private String play(String name, String storyId, String images) throws Exception {
        File config = new File(activity.getFilesDir(), name);
        // One story with an empty timeNodes list plays the clip; Gson quotes the clip's absolute
        // path so any backslashes or quotes in it stay valid JSON.
        Files.write(config.toPath(), ("{\"version\":1,\"stories\":[{\"id\":\"" + storyId + "\",\"name\":\"clip\",\"vidFilename\":\"clip\",\"timeNodes\":[]}],"
                + "\"videos\":{\"clip\":{\"cdnUrl\":" + new Gson().toJson(new File("example/media/clip.mp4").getAbsolutePath()) + "}},"
                + "\"images\":" + images + ",\"audios\":{}}").getBytes());
        // The path is JSON-encoded inside data, and msg then encodes data again as a string.
        return msg(101, "{\"videoConfigPath\":" + new Gson().toJson(config.getAbsolutePath()) + "}");
    }

    @After
    public void tearDown() {
        // Releases the players while their threads still run.
        controller.pause().stop().destroy();
        PhoneDevice.idle(100);
    }

    private static String msg(int code, String data) {
        // Gson turns data into a quoted, escaped string, e.g. code 102 with data {} gives
        // {"code":102,"data":"{}"}.
        return "{\"code\":" + code + ",\"data\":" + new Gson().toJson(data) + "}";
    }

    /** Lets device time run in 20 ms steps, giving the player's loader threads a little real time at each. */
    private static void play(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            PhoneDevice.idle(20);
            Thread.sleep(5);
        }
    }

    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.fl);
    }

    /**
     * Counts decor-view children with the fl id, so a test can check that the container is added
     * only once.
     */
    private int containers() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int count = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getId() == R.id.fl) count++;
        }
        return count;
    }

    private void assertToUnity(int code) {
        // The expected message goes to the DontDestroy object's OnInteractiveVideoMsg with the
        // given code and data "{}".
        assertArrayEquals(new String[]{"DontDestroy", "OnInteractiveVideoMsg", "{\"code\":" + code + ",\"data\":\"{}\"}"},
                UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void playsTheConfigOverUnityAndSends201AtTheEnd() throws Exception {
        // Code 103 with isTablet true sets IS_PAD.
        assertEquals(REPLY, video.trackEvent(msg(103, "{\"isTablet\":true}")));
        assertTrue(InteractiveVideo.IS_PAD);
        assertEquals(REPLY, video.trackEvent(play));
        // The 500 ms idle lets the fragment transaction commit before the fragment is looked up.
        PhoneDevice.idle(500);
        assertTrue(shown() instanceof VideoFragment);
        assertTrue(shown().getView().findViewById(R.id.video_view) instanceof InteractVideoView);
        // 4000 ms is more than the 2 s clip, so the end has been reached: 201 is sent and the
        // fragment removed.
        play(4000);
        assertToUnity(201);
        assertNull(shown());
    }

    @Test
    public void closeSends203AndRemovesTheVideo() {
        video.trackEvent(play);
        PhoneDevice.idle(500);
        // The close button sends 203 and removes the fragment.
        shown().getView().findViewById(R.id.video_close).performClick();
        PhoneDevice.idle(100);
        assertToUnity(203);
        assertNull(shown());
    }

    @Test
    public void laterPlaysReuseTheFragmentAndItsContainer() {
        video.trackEvent(play);
        PhoneDevice.idle(500);
        Fragment first = shown();
        // A 101 while the video shows keeps the same fragment; after 102 removes it, a third 101
        // shows the same fragment again in the single container.
        video.trackEvent(play);
        PhoneDevice.idle(500);
        assertSame(first, shown());
        video.trackEvent(msg(102, "{}"));
        PhoneDevice.idle(100);
        assertNull(shown());
        video.trackEvent(play);
        PhoneDevice.idle(500);
        assertSame(first, shown());
        assertEquals(1, containers());
    }

    @Test
    public void anotherVideoAfterARemovedOnePlaysFromItsOwnHistory() throws Exception {
        video.trackEvent(play);
        // Stops the first video 700 ms in, then plays a different config with story t1; it must
        // play to its end and send 201 with the activity still running.
        play(700);
        video.trackEvent(msg(102, "{}"));
        PhoneDevice.idle(300);
        video.trackEvent(play("other.json", "t1", "{}"));
        play(4000);
        assertFalse(activity.isFinishing());
        assertToUnity(201);
    }

    @Test
    public void imagesArePreloadedAndThenLoadFromTheCache() throws Exception {
        // Port 0 lets the server pick a free port.
        HttpServer server = FileServer.start(new File("example/media"), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/item.png";
        // The preloaded image is cached under image-cache with the URL's file name.
        File cached = new File(activity.getCacheDir(), "image-cache/item.png");
        try {
            video.trackEvent(play("images.json", "s1", "{\"item\":{\"cdnUrl\":\"" + url + "\"}}"));
            // Polls up to 100 times, 20 ms each, until the cache file appears.
            for (int i = 0; i < 100 && !cached.exists(); i++) {
                play(20);
            }
        } finally {
            server.stop(0);
        }
        assertEquals(new File("example/media/item.png").length(), cached.length());
        ImageView item = new ImageView(activity);
        // The server is stopped by now, so the 64 px wide bitmap can only come from the cache.
        ImageLoaderConfig.get().loadImage(url, item);
        for (int i = 0; i < 100 && item.getDrawable() == null; i++) {
            play(20);
        }
        assertEquals(64, ((BitmapDrawable) item.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void dragItemPicturesLoadFromTheirUrlOrFile() throws Exception {
        // A 102 with nothing shown still binds the image loader.
        video.trackEvent(msg(102, "{}")); // the first call binds the image loader
        HttpServer server = FileServer.start(new File("example/media"), 0);
        try {
            ImageView fromUrl = new ImageView(activity);
            ImageView fromFile = new ImageView(activity);
            ImageLoaderConfig.get().loadImage("http://127.0.0.1:" + server.getAddress().getPort() + "/item.png", fromUrl);
            // An absolute file path loads like a URL.
            ImageLoaderConfig.get().loadImage(new File("example/media/item.png").getAbsolutePath(), fromFile);
            for (int i = 0; i < 100 && (fromUrl.getDrawable() == null || fromFile.getDrawable() == null); i++) {
                play(20);
            }
            assertEquals(64, ((BitmapDrawable) fromUrl.getDrawable()).getBitmap().getWidth());
            assertEquals(64, ((BitmapDrawable) fromFile.getDrawable()).getBitmap().getWidth());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void messagesWithoutAPlayableConfigChangeNothing() throws Exception {
        File bad = new File(activity.getFilesDir(), "bad.json");
        Files.write(bad.toPath(), "{\"stories\": [".getBytes());
        // Not JSON at all, a 103 with unreadable data, a 102 with nothing shown, a 101 without a
        // path, a 101 naming a missing file, and a 101 naming truncated JSON.
        String[] messages = {"not json", msg(103, "not json"), msg(102, "{}"), msg(101, "{}"),
                msg(101, "{\"videoConfigPath\":\"/nowhere/config.json\"}"),
                msg(101, "{\"videoConfigPath\":" + new Gson().toJson(bad.getAbsolutePath()) + "}")};
        for (String message : messages) {
            assertEquals(REPLY, video.trackEvent(message));
        }
        PhoneDevice.idle(100);
        // The unreadable 103 leaves IS_PAD false, no container is added, and nothing is sent to
        // Unity.
        assertFalse(InteractiveVideo.IS_PAD);
        assertEquals(0, containers());
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
