/*
 * The ExoPlayer (2.19) engine. It plays the data source's current URL (http, https, file or a
 * plain path), loops it when the source says so, renders to the view's TextureView and reports
 * back on the main thread: prepared at the first ready state, 701/702 around buffering after that,
 * 3 when the first frame is rendered, the video size, completion and errors.
 */
package cn.melberix.mediaplayer;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

public class CMMediaExo extends CMMediaInterface implements Player.Listener {
    private ExoPlayer exoPlayer;
    /**
     * The first SurfaceTexture the TextureView gave. It is kept when the TextureView is detached
     * (fullscreen moves the view), and given back to it when it is attached again.
     */
    private SurfaceTexture savedSurfaceTexture;
    private Surface surface;
    private boolean isPrepared;
    private boolean isBuffering;

    public CMMediaExo(CMVideoView cmvd) {
        super(cmvd);
    }

    @Override
    public void prepare() {
        // Built on the main looper, so every listener call below runs on the main thread.
        exoPlayer = new ExoPlayer.Builder(cmvd.getContext())
                .setLooper(Looper.getMainLooper())
                .build();
        exoPlayer.addListener(this);
        exoPlayer.setRepeatMode(cmvd.jzDataSource.looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        exoPlayer.setMediaItem(MediaItem.fromUri(String.valueOf(cmvd.jzDataSource.getCurrentUrl())));
        if (surface != null) {
            exoPlayer.setVideoSurface(surface);
        }
        exoPlayer.prepare();
    }

    @Override
    public void start() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void pause() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long time) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(time);
        }
    }

    @Override
    public void release() {
        if (exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (savedSurfaceTexture != null) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (exoPlayer == null) {
            return 0;
        }
        long duration = exoPlayer.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    @Override
    public int getBufferedPercentage() {
        return exoPlayer == null ? 0 : exoPlayer.getBufferedPercentage();
    }

    @Override
    public boolean isBuffering() {
        return isBuffering;
    }

    @Override
    public boolean hasVideo() {
        return exoPlayer != null && exoPlayer.getCurrentTracks().isTypeSelected(C.TRACK_TYPE_VIDEO);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has one volume for both channels.
        if (exoPlayer != null) {
            exoPlayer.setVolume((leftVolume + rightVolume) / 2f);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            // Buffering before the first ready state is the preparing itself.
            if (isPrepared && !isBuffering) {
                isBuffering = true;
                cmvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            }
        } else if (playbackState == Player.STATE_READY) {
            if (isBuffering) {
                isBuffering = false;
                cmvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
            if (!isPrepared) {
                isPrepared = true;
                cmvd.onPrepared();
            }
        } else if (playbackState == Player.STATE_ENDED) {
            if (isBuffering) {
                isBuffering = false;
                cmvd.onInfo(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            }
            cmvd.onCompletion();
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        cmvd.onError(error.errorCode, 0);
    }

    @Override
    public void onRenderedFirstFrame() {
        cmvd.onInfo(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        cmvd.onVideoSizeChanged(videoSize.width, videoSize.height);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        if (savedSurfaceTexture == null) {
            savedSurfaceTexture = surfaceTexture;
            surface = new Surface(surfaceTexture);
            if (exoPlayer != null) {
                exoPlayer.setVideoSurface(surface);
            }
        } else {
            cmvd.textureView.setSurfaceTexture(savedSurfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * false: the texture is kept for the next attach and released in release().
     */
    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
