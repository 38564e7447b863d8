/*
 * Records microphone audio to an AMR-NB file in the app's files directory and hands it back
 * Base64-encoded; it also plays Base64 audio by writing it to a second file and playing that file.
 * One shared instance owns a single MediaRecorder and a single MediaPlayer, and each start call
 * releases the previous one first. The expected order is startRecoderd, then either stopRecord,
 * which returns the data and copies it into the static result, or cancleRecord, which discards the
 * file. Recording begins only if RECORD_AUDIO is already granted; otherwise a request is issued
 * and nothing is recorded.
 */
package com.melberix.Tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioTool
{


    private MediaRecorder       mMediaRecorder;
    private MediaPlayer         mMediaPlayer;
    private String              mRecordPath;
    private String              mAudioPath;
    private Context             mContext;
    /**
     * Holds the Base64 text from the last stopRecord, or an empty string if reading failed;
     * cancleRecord clears it.
     */
    public static String        result = "";

    static private AudioTool     instance;
    /**
     * Request code sent with the microphone permission request in VerifyAudioPermissions.
     */
    public static final int             GET_RECORDE_AUDIO               = 1000000;
    private static String[]             PERMISSION_AUDIO                = {Manifest.permission.RECORD_AUDIO};

    /**
     * 单例模式，实例化录音对象
     */
    public static AudioTool getInstance(Context context) {
        // The instance is made on the first call; later calls reuse it with their own context and
        // recompute the two file paths.
        if (instance == null) {
            instance = new AudioTool(context);
        }
        instance.mContext = context;
        // Both paths are rebuilt on every call from the given context's files directory, so
        // recordings and playback always use these two fixed file names.
        instance.mRecordPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/recordtmp.amr";
        instance.mAudioPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/audiotmp.amr";
        return instance;
    }

    public AudioTool(Context context) {
        this.mContext = context;
    }

    /**
     * 开始录音接口
     */
    public boolean startRecoderd() {
        // mContext must be an Activity for this cast. When permission is missing, a request is
        // fired and no recording starts, yet the method still returns true.
        if (VerifyAudioPermissions((Activity) mContext)) {
            startRecoderdInner();
        }
        return true;
    }

    /**
     * 录音核心
     */
    public void startRecoderdInner() {
        // A recorder left from an earlier start is released first, so a new start never holds two
        // recorders on the microphone.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        mMediaRecorder = new MediaRecorder();
        // 设置麦克风
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置输出格式
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // MediaRecorder requires this order: source, then output format, then encoder and output
        // file, all before prepare.
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 设置输出文件
        mMediaRecorder.setOutputFile(mRecordPath);
        // Failures in prepare or start are only logged, and the recorder object stays non-null for
        // stopRecord or cancleRecord to release.
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 播放录音文件
     * @param audioBase64 Base64 编码的音频数据
     */
    public boolean playRecoderd(String audioBase64, AndroidListener listener) {
        try {
            // Any earlier playback is stopped and released so that only one player ever exists.
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Malformed Base64 throws here; the catch below logs it, and the method returns false
            // without playing.
            byte[] bytes = Base64.decode(audioBase64, Base64.DEFAULT);
            // The data is overwritten into audiotmp.amr because the player below is given a file
            // path, not bytes.
            onWriteFileByByte(mAudioPath, bytes);

            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // The current music volume is saved here. The next line writes back the same level
            // (curVolume * 1), and the completion listener later restores the saved value.
            final int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume * 1, AudioManager.FLAG_ALLOW_RINGER_MODES);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(mAudioPath);

            // Playback starts only after asynchronous preparation finishes.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });


            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    // On completion the saved volume is put back, and only then is the caller's
                    // listener notified.
                    AudioManager audioManager1 = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    audioManager1.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
                    if (listener != null)
                        listener.onCallBack();

                }
            });

            // prepareAsync returns at once, so this method returns true before any sound plays;
            // the listener marks the real end of playback.
            mMediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 停止录音
     * @return Base64 编码的录音数据，失败时为空字符串
     */
    public String stopRecord() {
        // Stays empty if any step fails, so both the return value and result become an empty
        // string on failure.
        String encoded = "";
        File audioFile = new File(mRecordPath);

        try {
            if (mMediaRecorder != null) {
                // reset stops the recording so the file is complete before it is read.
                mMediaRecorder.reset();
            }

            // The buffer is sized to the file's length. If the file is missing, its length is 0
            // and opening it throws FileNotFoundException, which the catch turns into an empty
            // result.
            byte[] buffer = new byte[(int) audioFile.length()];
            FileInputStream fis = new FileInputStream(audioFile);
            fis.read(buffer);
            fis.close();
            encoded = Base64.encodeToString(buffer, Base64.DEFAULT);
            audioFile.delete();

        }
        catch (Exception e) {
            e.printStackTrace();

        } finally {
            // The recorder is released whether reading succeeded or not, so the next
            // startRecoderdInner creates a fresh one.
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            result = encoded;
        }
        return encoded;
    }

    /**
     * 取消录音
     */
    public boolean cancleRecord() {

        try {
            // result is cleared before the release so that a cancel never leaves data from an
            // earlier stop visible.
            result = "";
            if (mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            File file = new File(mRecordPath);
            if (file.exists())
                file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;

    }

    /**
     * 将音频字节流在写入文件
     */
    public static boolean onWriteFileByByte(String fileName, byte[] data) {
        // Returns true only when the whole array was written; both open and write errors return
        // false. The stream is closed in finally on every path.
        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(fileName);
            writer.write(data);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断是否开启audio权限
     */
    public boolean VerifyAudioPermissions(Activity activity) {
        // If the permission is missing, an asynchronous request is started and false is returned
        // right away; the user's answer is not awaited.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO, GET_RECORDE_AUDIO);
            return false;
        }
        return true;
    }
}
