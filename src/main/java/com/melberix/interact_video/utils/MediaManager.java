/*
 * Wraps one MediaPlayer that plays a single audio file or URL at a time and reports errors and
 * completion to an OnSoundListener. get returns a process-wide instance, while getNew gives an
 * independent one. playSound reuses the player by resetting it and installs a fresh completion
 * listener. It prepares local paths synchronously, and http URLs asynchronously only when the
 * network is up; playback starts from the prepared callback. release frees the player, so the next
 * playSound builds a new one.
 */
package com.melberix.interact_video.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * 音频对象
 */
public class MediaManager {


    private static final String TAG = "MediaManager";

    private MediaPlayer mMediaPlayer;
    private OnSoundListener mSoundListener;
    /**
     * Set on completion so resume does not restart a finished sound; cleared by every playSound.
     */
    private boolean isComplete;

    /**
     * Holder class, so the shared instance is created on first get and the JVM's class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static MediaManager instance = new MediaManager();
    }

    public static MediaManager get() {
        return Holder.instance;
    }

    private MediaManager() {
    }

    public static MediaManager getNew() {
        return new MediaManager();
    }

    public void playSound(final Context context, String filePath, OnSoundListener listener) {
        // Replaces any earlier listener, so a previous sound's listener receives no further
        // callbacks.
        mSoundListener = listener;
        isComplete = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            //设置一个error监听器
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mSoundListener != null) {
                        mSoundListener.onError("mediaPlayer 内部错误 what: " + what + "| extra " + extra);
                    }
                    // Returning false from onError makes MediaPlayer also call the completion
                    // listener, so onFinish can follow onError.
                    mMediaPlayer.reset();
                    return false;
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Log.d(TAG, "onPrepared:准备就绪------> " + "");
                    mMediaPlayer.start();//准备就绪后开始播放
                }
            });

        } else {
            // A reused player must be reset to idle before setDataSource can be called again.
            mMediaPlayer.reset();
        }
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            //播放完后回调
            @Override
            public void onCompletion(MediaPlayer mp) {//播放完毕时执行
                isComplete = true;
                if (mSoundListener != null) {
                    mSoundListener.onFinish();
                }
                // Cleared after one onFinish, so later completion events reach no listener.
                mSoundListener = null;

            }

        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(filePath);//设置数据源
            if (!TextUtils.isEmpty(filePath)) {
                if (filePath.startsWith("http")) {
                    // When offline, the URL is never prepared, so only onError fires and nothing
                    // plays.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        this.mMediaPlayer.prepareAsync();
                    } else {
                        if (listener != null) {
                            listener.onError("network error");
                        }
                    }

                } else {
                    mMediaPlayer.prepare();//本地文件同步准备
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught here; other exceptions from the player propagate to the
            // caller.
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }


    public void pause() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void resume() {
        if (mMediaPlayer != null && !isComplete) {
            mMediaPlayer.start();
        }

    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            // Set to null so the next playSound constructs a new player and attaches its listeners
            // again.
            mMediaPlayer = null;
        }
        mSoundListener = null;
    }

    /**
     * 是否正在播放, 出现异常时返回false
     *
     * @return
     */
    public boolean isPlaying() {
        // isPlaying can throw in invalid player states; any exception is reported as not playing.
        try {
            if (mMediaPlayer != null) {
                return mMediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    public interface OnSoundListener {
        void onError(String error);

        void onFinish();
    }
}
