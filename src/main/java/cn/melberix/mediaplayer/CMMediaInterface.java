/*
 * The engine a CMVideoView plays through. CMVideoView makes one from the class given to setUp,
 * calls prepare once, and the engine reports back to the view on the main thread: onPrepared,
 * onInfo (3 first frame rendered, 701/702 buffering start/end), onVideoSizeChanged, onCompletion
 * and onError. It is also the listener of the view's TextureView, whose surface it renders to.
 */
package cn.melberix.mediaplayer;

import android.view.TextureView;

public abstract class CMMediaInterface implements TextureView.SurfaceTextureListener {
    public CMVideoView cmvd;

    public CMMediaInterface(CMVideoView cmvd) {
        this.cmvd = cmvd;
    }

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract long getCurrentPosition();

    /**
     * 0 while the duration is not known yet.
     */
    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract boolean isBuffering();

    /**
     * Whether a video track is playing, so that a first frame is to come.
     */
    public abstract boolean hasVideo();

    public abstract void setVolume(float leftVolume, float rightVolume);
}
