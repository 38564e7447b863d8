/*
 * The host's part of a run under Robolectric: sets the emulated device up the way a phone has it.
 * A phone has H.264 and AAC decoders, a connected Wi-Fi network, and gives every TextureView on
 * screen a SurfaceTexture once it is laid out; Robolectric's shadows have none of these until told.
 */
package com.melberix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

public final class PhoneDevice {

    /** Decoders, and a connected Wi-Fi network. */
    public static void setUp() {
        addDecoder("c2.phone.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, true);
        addDecoder("c2.phone.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC, false);
        MediaCodecUtil.clearDecoderInfoCache();
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** A connected network of the given type and transport, or none when type is -1. */
    public static void setNetwork(int type, int transport) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (type < 0) {
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Lets ms of device time pass on the main looper, in 10 ms steps, giving new TextureViews their
     * surface. The device clock keeps pace with the wall clock, as a phone's does: the player's
     * loader and playback threads and the app's timers run in real time.
     */
    public static void idle(long ms) {
        long start = System.nanoTime();
        for (long t = 10; t <= ms; t += 10) {
            giveSurfaces();
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            long ahead = t - (System.nanoTime() - start) / 1000000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        giveSurfaces();
    }

    private static void giveSurfaces() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            giveSurfaces(root);
        }
    }

    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            TextureView.SurfaceTextureListener listener = textureView.getSurfaceTextureListener();
            if (textureView.getSurfaceTexture() == null && listener != null && textureView.isAttachedToWindow()) {
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                textureView.setSurfaceTexture(surfaceTexture);
                listener.onSurfaceTextureAvailable(surfaceTexture,
                        Math.max(1, textureView.getWidth()), Math.max(1, textureView.getHeight()));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                giveSurfaces(group.getChildAt(i));
            }
        }
    }

    private static void addDecoder(String name, String mime, boolean video) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format)
                .setIsEncoder(false)
                .setProfileLevels(video ? new MediaCodecInfo.CodecProfileLevel[]{profileLevel(
                        MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, MediaCodecInfo.CodecProfileLevel.AVCLevel52)}
                        : new MediaCodecInfo.CodecProfileLevel[0])
                .setColorFormats(video ? new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}
                        : new int[0])
                .build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(caps).build());
        // An AAC frame decodes to 1024 mono 16-bit samples, which keeps the audio clock steady.
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(64000, 64000,
                (in, out) -> {
                    int n = video ? Math.min(in.remaining(), out.remaining()) : Math.min(2048, out.remaining());
                    in.position(in.limit());
                    out.put(new byte[n]);
                }));
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel(int profile, int level) {
        MediaCodecInfo.CodecProfileLevel profileLevel = new MediaCodecInfo.CodecProfileLevel();
        profileLevel.profile = profile;
        profileLevel.level = level;
        return profileLevel;
    }
}
