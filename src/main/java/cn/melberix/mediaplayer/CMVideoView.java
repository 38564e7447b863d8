/*
 * The player base under CMStdVideoView. It inflates the subclass's layout, runs one engine (a
 * CMMediaInterface made from the class given to setUp) on a TextureView inside surface_container,
 * and keeps the play state: 0 normal, 1 preparing, 2 preparing a changed URL, 3 prepared and
 * waiting for the first frame, 5 playing, 6 paused, 7 completed, 8 error; each change calls its
 * onStateXxx hook. The screen is 0 normal, 1 fullscreen (the view moves onto the window's decor
 * view) or 2 tiny. A main-thread progress timer feeds onProgress, the buffer progress and the time
 * labels. Drags on surface_container seek (horizontal), or change the music volume (vertical,
 * right half) or the window brightness (vertical, left half), through the dialog hooks.
 */
package cn.melberix.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melberix.mediaplayer.listener.SimpleVideoPlayListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CMVideoView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Set once the user accepts playing without Wi-Fi; from then on no player asks again.
     */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;

    /**
     * Every player that has an engine, so releaseAllVideos can release those of its screen.
     */
    private static final List<CMVideoView> ACTIVE_VIDEOS = new ArrayList<>();

    public int state = -1;
    public int screen = 0;

    public CMDataSource jzDataSource;
    public Class mediaInterfaceClass;
    public CMMediaInterface mediaInterface;
    public TextureView textureView;
    public Context cmvdContext;

    public ImageView startButton;
    public ImageView fullscreenButton;
    public SeekBar seekBar;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    public ViewGroup textureViewContainer;

    /**
     * A position to seek to once the engine is prepared; 0 is none.
     */
    public long seekToInAdvance = 0;
    /**
     * The last saved play position of the current source (saveCurrentProgress).
     */
    public long mCurrentPosition = 0;

    public long gobackFullscreenTime = 0;
    public long gotoFullscreenTime = 0;

    /**统计信息*/
    public CMVideoMatchInfo videoMatchInfo = new CMVideoMatchInfo();
    public OnStaticsListener mOnStaticsListener;

    protected SimpleVideoPlayListener onVideoPlayListener;

    //手势
    protected boolean mChangePosition;
    protected boolean mChangeVolume;
    protected boolean mChangeBrightness;
    protected long mSeekTimePosition;
    protected float mDownX;
    protected float mDownY;
    protected long mGestureDownPosition;
    protected int mGestureDownVolume;
    protected float mGestureDownBrightness;
    protected AudioManager mAudioManager;

    protected float leftVolume = 1f;
    protected float rightVolume = 1f;
    protected boolean isPrepared;
    protected boolean isFirstFrameRendered;
    /**
     * Set by the player's own seeks (seek bar, drag, skip buttons, seekTo), so the buffering that
     * follows shows as seekToBufferring rather than as the buffering spinner.
     */
    protected boolean mSeekBuffering;
    /**
     * The engine buffers for a moment after every seek, even within data it already holds. The
     * seek's loading display shows only when that buffering lasts this long, i.e. when the seek
     * really waits for data.
     */
    protected static final long SEEK_LOADING_DELAY = 500;
    protected boolean mSeekLoadingShown;
    protected Runnable seekLoadingTask = () -> {
        if (mSeekBuffering && (state == 5 || state == 6)) {
            mSeekLoadingShown = true;
            seekToBufferring();
        }
    };
    protected int videoWidth;
    protected int videoHeight;

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (state == 5 || state == 6 || state == 3) {
                long position = getCurrentPositionWhenPlaying();
                long duration = getDuration();
                int progress = (int) (position * 100 / (duration == 0 ? 1 : duration));
                onProgress(progress, position, duration);
                setBufferProgress(mediaInterface.getBufferedPercentage());
                saveCurrentProgress(position);
                mHandler.postDelayed(this, 300);
            }
        }
    };

    //全屏前的位置
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private int normalOrientation;

    public CMVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflates the layout chosen by getLayoutId and wires the base controls to this view.
     */
    public void init(Context context, @Nullable AttributeSet attrs) {
        cmvdContext = context;
        View.inflate(context, getLayoutId(attrs), this);
        startButton = findViewById(R.id.start);
        fullscreenButton = findViewById(R.id.fullscreen);
        seekBar = findViewById(R.id.question_seek_bar);
        currentTimeTextView = findViewById(R.id.current);
        totalTimeTextView = findViewById(R.id.total);
        topContainer = findViewById(R.id.layout_top);
        bottomContainer = findViewById(R.id.layout_bottom);
        textureViewContainer = findViewById(R.id.surface_container);

        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setOnTouchListener(this);
        textureViewContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);

        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public abstract int getLayoutId(@Nullable AttributeSet attrs);

    /**
     * Takes a new source; an engine still running from an earlier source is released first.
     */
    public void setUp(CMDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        if (mediaInterface != null) {
            reset();
        }
        this.jzDataSource = jzDataSource;
        this.screen = screen;
        this.mediaInterfaceClass = mediaInterfaceClass;
        seekToInAdvance = 0;
        mCurrentPosition = 0;
        onStateNormal();
    }

    /**
     * Starts the source from setUp on a new engine and TextureView, seeking to seekToInAdvance
     * once prepared.
     */
    public void startVideo() {
        if (jzDataSource == null) {
            return;
        }
        releaseMediaInterface();
        createMediaInterface();
        onStatePreparing();
        mediaInterface.prepare();
        mediaInterface.setVolume(leftVolume, rightVolume);
    }

    /**
     * Switches to another source in place, starting it at seekToInAdvance.
     */
    public void changeUrl(CMDataSource jzDataSource, long seekToInAdvance) {
        this.jzDataSource = jzDataSource;
        this.seekToInAdvance = seekToInAdvance;
        releaseMediaInterface();
        createMediaInterface();
        onStatePreparingChangeUrl();
        mediaInterface.prepare();
        mediaInterface.setVolume(leftVolume, rightVolume);
    }

    private void createMediaInterface() {
        try {
            mediaInterface = (CMMediaInterface) mediaInterfaceClass.getConstructor(CMVideoView.class).newInstance(this);
        } catch (Exception e) {
            throw new IllegalArgumentException("No engine " + mediaInterfaceClass, e);
        }
        isPrepared = false;
        isFirstFrameRendered = false;
        mSeekBuffering = false;
        mSeekLoadingShown = false;
        mHandler.removeCallbacks(seekLoadingTask);
        videoWidth = 0;
        videoHeight = 0;
        // The TextureView keeps the video's aspect ratio inside the container and is centred in
        // it, so its bounds are the picture's bounds.
        textureView = new TextureView(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                    if ((long) width * videoHeight > (long) height * videoWidth) {
                        width = (int) ((long) height * videoWidth / videoHeight);
                    } else {
                        height = (int) ((long) width * videoHeight / videoWidth);
                    }
                }
                setMeasuredDimension(width, height);
            }
        };
        textureView.setSurfaceTextureListener(mediaInterface);
        textureViewContainer.addView(textureView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ACTIVE_VIDEOS.add(this);
    }

    private void releaseMediaInterface() {
        if (mediaInterface != null) {
            mediaInterface.release();
            mediaInterface = null;
        }
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
        }
        ACTIVE_VIDEOS.remove(this);
    }

    // ========================== engine reports ==========================

    /**
     * The engine is ready: the pending seek is made and playback starts, unless the player was
     * paused while preparing. A clip with a picture waits in state 3 for its first frame, if that
     * has not come yet.
     */
    public void onPrepared() {
        isPrepared = true;
        if (seekToInAdvance != 0) {
            mediaInterface.seekTo(seekToInAdvance);
            seekToInAdvance = 0;
        }
        if (state == 6) {
            return;
        }
        mediaInterface.start();
        if (mediaInterface.hasVideo() && !isFirstFrameRendered) {
            onStatePreparingPlaying();
        } else {
            onStatePlaying();
        }
    }

    /**
     * 3: first frame rendered; 701/702: buffering start/end. Every info also goes to the listener.
     */
    public void onInfo(int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // The first frame may come before the engine is ready; onPrepared then plays at once.
            isFirstFrameRendered = true;
            if (state == 3) {
                onStatePlaying();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (mSeekBuffering && (state == 5 || state == 6)) {
                mHandler.postDelayed(seekLoadingTask, SEEK_LOADING_DELAY);
            } else {
                startBufferingStatus();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mHandler.removeCallbacks(seekLoadingTask);
            endBufferingStatus();
            mSeekBuffering = false;
            if (mSeekLoadingShown) {
                mSeekLoadingShown = false;
                // Puts back what the state shows after the seek's loading display.
                if (state == 5) {
                    onStatePlaying();
                } else if (state == 6) {
                    onStatePause();
                }
            }
        }
        if (onVideoPlayListener != null) {
            onVideoPlayListener.onInfo(what, extra);
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (textureView != null) {
            textureView.requestLayout();
        }
    }

    /**
     * The clip played to its end (never for a looping source).
     */
    public void onCompletion() {
        onStateAutoComplete();
        if (onVideoPlayListener != null) {
            onVideoPlayListener.onComplete();
        }
    }

    /**
     * The position reached is saved first, so a retry can resume there.
     */
    public void onError(int what, int extra) {
        if (state == 5 || state == 6 || state == 3) {
            saveCurrentProgress(getCurrentPositionWhenPlaying());
        }
        onStateError();
    }

    // ========================== states ==========================

    public void onStateNormal() {
        state = 0;
        cancelProgressTimer();
    }

    public void onStatePreparing() {
        state = 1;
        resetProgressAndTime();
    }

    public void onStatePreparingChangeUrl() {
        state = 2;
        resetProgressAndTime();
    }

    public void onStatePreparingPlaying() {
        state = 3;
        startProgressTimer();
    }

    /**
     * @return whether the engine is still buffering, i.e. the picture is still loading
     */
    public boolean onStatePlaying() {
        state = 5;
        startProgressTimer();
        return mediaInterface != null && mediaInterface.isBuffering();
    }

    public void onStatePause() {
        state = 6;
        startProgressTimer();
    }

    public void onStateError() {
        state = 8;
        cancelProgressTimer();
    }

    public void onStateAutoComplete() {
        state = 7;
        cancelProgressTimer();
        long duration = getDuration();
        onProgress(100, duration, duration);
    }

    // ========================== playback ==========================

    /**
     * Resumes the engine; from pause or completion the state becomes playing again (or preparing,
     * when the pause came before the engine was ready).
     */
    public void start() {
        if (mediaInterface == null) {
            return;
        }
        mediaInterface.start();
        if (state == 6 || state == 7) {
            if (isPrepared) {
                onStatePlaying();
            } else {
                onStatePreparing();
            }
        }
    }

    public void pause() {
        if (mediaInterface == null) {
            return;
        }
        mediaInterface.pause();
        if (state == 1 || state == 2 || state == 3 || state == 5) {
            onStatePause();
        }
    }

    public boolean isPause() {
        return state == 6;
    }

    /**
     * Seeks now when the engine is ready, otherwise once it is (seekToInAdvance).
     */
    public void seekTo(long time) {
        if (mediaInterface != null && isPrepared) {
            mSeekBuffering = true;
            mediaInterface.seekTo(time);
        } else {
            seekToInAdvance = time;
        }
    }

    /**
     * Kept for engines made later, so a player muted before it loads stays muted.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaInterface != null) {
            mediaInterface.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * The engine position while prepared-to-play, playing or paused; 0 in every other state.
     */
    public long getCurrentPositionWhenPlaying() {
        if (mediaInterface != null && (state == 3 || state == 5 || state == 6)) {
            return mediaInterface.getCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        return mediaInterface == null ? 0 : mediaInterface.getDuration();
    }

    /**
     * Skips by ms (negative goes back), kept within the clip.
     */
    public void playBackoffAndForward(long ms) {
        if (mediaInterface == null || !(state == 5 || state == 6)) {
            return;
        }
        long time = getCurrentPositionWhenPlaying() + ms;
        long duration = getDuration();
        if (time > duration) {
            time = duration;
        }
        if (time < 0) {
            time = 0;
        }
        mSeekBuffering = true;
        mediaInterface.seekTo(time);
        onProgress((int) (time * 100 / (duration == 0 ? 1 : duration)), time, duration);
    }

    /**
     * The start button: starts (asking first when not on Wi-Fi), pauses, resumes or replays by
     * state.
     *
     * @return whether the player now plays
     */
    public boolean clickPlay() {
        if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(cmvdContext, getResources().getString(R.string.cm_no_url), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (state == 0) {
            String url = jzDataSource.getCurrentUrl().toString();
            if (url.startsWith("http") && !CMUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return false;
            }
            startVideo();
            return true;
        } else if (state == 6) {
            start();
            return true;
        } else if (state == 7 || state == 8) {
            startVideo();
            return true;
        }
        pause();
        return false;
    }

    /**
     * Stops this player: the position is saved, the popups close and the engine is released.
     */
    public void reset() {
        if (state == 5 || state == 6) {
            saveCurrentProgress(getCurrentPositionWhenPlaying());
        }
        cancelProgressTimer();
        dismissProgressDialog();
        dismissVolumeDialog();
        dismissBrightnessDialog();
        onStateNormal();
        releaseMediaInterface();
    }

    /**
     * Releases every player of this screen (same Context) that has an engine, this one included.
     */
    public void releaseAllVideos() {
        for (CMVideoView videoView : new ArrayList<>(ACTIVE_VIDEOS)) {
            if (videoView.getContext() == getContext()) {
                videoView.reset();
            }
        }
    }

    public void saveCurrentProgress(long currentTime) {
        mCurrentPosition = currentTime;
    }

    public void setOnVideoPlayListener(SimpleVideoPlayListener onVideoPlayListener) {
        this.onVideoPlayListener = onVideoPlayListener;
    }

    // ========================== progress ==========================

    public void startProgressTimer() {
        cancelProgressTimer();
        mHandler.postDelayed(progressTask, 300);
    }

    public void cancelProgressTimer() {
        mHandler.removeCallbacks(progressTask);
    }

    public void onProgress(int progress, long position, long duration) {
        currentTimeTextView.setText(CMUtils.stringForTime(position));
        totalTimeTextView.setText(CMUtils.stringForTime(duration));
    }

    /**
     * The subclass shows the buffered percentage.
     */
    public void setBufferProgress(int bufferProgress) {
    }

    public void resetProgressAndTime() {
        currentTimeTextView.setText(CMUtils.stringForTime(0));
        totalTimeTextView.setText(CMUtils.stringForTime(0));
    }

    // ========================== screens ==========================

    public void setScreen(int type) {
        if (type == 1) {
            setScreenFullscreen();
        } else if (type == 2) {
            screen = 2;
        } else {
            setScreenNormal();
        }
    }

    public void setScreenNormal() {
        screen = 0;
    }

    public void setScreenFullscreen() {
        screen = 1;
    }

    /**
     * Moves this view onto the window's decor view, full size, in landscape without status bar.
     */
    public void gotoFullscreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        gotoFullscreenTime = System.currentTimeMillis();
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        normalOrientation = activity.getRequestedOrientation();
        normalParent.removeView(this);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setScreenFullscreen();
    }

    /**
     * Puts the view back where gotoFullscreen took it from.
     */
    public void gotoNormalScreen() {
        Activity activity = findActivity(getContext());
        gobackFullscreenTime = System.currentTimeMillis();
        if (normalParent != null) {
            ((ViewGroup) getParent()).removeView(this);
            normalParent.addView(this, normalIndex, normalLayoutParams);
            normalParent = null;
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.setRequestedOrientation(normalOrientation);
        }
        setScreenNormal();
    }

    /**
     * Leaves fullscreen if shown.
     *
     * @return whether the back press was used
     */
    public boolean backPress() {
        if (screen == 1) {
            gotoNormalScreen();
            return true;
        }
        return false;
    }

    /**
     * Brings a fullscreen or tiny player back to its normal screen.
     */
    public void clearFloatScreen() {
        if (screen == 1) {
            gotoNormalScreen();
        } else if (screen == 2) {
            setScreenNormal();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ========================== hooks for the subclass ==========================

    /**
     * Asks whether to play without Wi-Fi; the subclass shows the dialog.
     */
    public void showWifiDialog() {
    }

    protected void seekToBufferring() {
    }

    protected void startBufferingStatus() {
    }

    protected void endBufferingStatus() {
    }

    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
    }

    public void dismissProgressDialog() {
    }

    public void showVolumeDialog(float deltaY, int volumePercent) {
    }

    public void dismissVolumeDialog() {
    }

    public void showBrightnessDialog(int brightnessPercent) {
    }

    public void dismissBrightnessDialog() {
    }

    // ========================== user input ==========================

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.start) {
            clickPlay();
        } else if (i == R.id.fullscreen) {
            if (screen == 1) {
                backPress();
            } else {
                gotoFullscreen();
            }
        }
    }

    /**
     * Drags on surface_container. The direction is fixed once the finger has moved past the touch
     * slop: a horizontal drag over the whole view width spans the whole clip; a vertical drag over
     * the whole view height spans 0-100% of the volume (right half) or brightness (left half).
     * Returns false, so the container still gets its click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.surface_container) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        int width = Math.max(v.getWidth(), 1);
        int height = Math.max(v.getHeight(), 1);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mChangePosition = false;
                mChangeVolume = false;
                mChangeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                    int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) >= Math.abs(deltaY)) {
                        if (state == 5 || state == 6) {
                            cancelProgressTimer();
                            mChangePosition = true;
                            mGestureDownPosition = getCurrentPositionWhenPlaying();
                        }
                    } else if (Math.abs(deltaY) > touchSlop) {
                        if (mDownX < width * 0.5f) {
                            mChangeBrightness = true;
                            mGestureDownBrightness = getWindowBrightness();
                        } else {
                            mChangeVolume = true;
                            mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        }
                    }
                }
                if (mChangePosition) {
                    long duration = getDuration();
                    mSeekTimePosition = (long) (mGestureDownPosition + deltaX * duration / width);
                    if (mSeekTimePosition > duration) {
                        mSeekTimePosition = duration;
                    }
                    if (mSeekTimePosition < 0) {
                        mSeekTimePosition = 0;
                    }
                    showProgressDialog(deltaX, CMUtils.stringForTime(mSeekTimePosition), mSeekTimePosition,
                            CMUtils.stringForTime(duration), duration);
                }
                if (mChangeVolume) {
                    int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Upwards is louder. The percent is not clamped; the dialog shows it clamped.
                    int volumePercent = (int) (mGestureDownVolume * 100f / maxVolume - deltaY * 100 / height);
                    int volume = Math.round(Math.max(0, Math.min(100, volumePercent)) * maxVolume / 100f);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showVolumeDialog(-deltaY, volumePercent);
                }
                if (mChangeBrightness) {
                    int brightnessPercent = (int) (mGestureDownBrightness * 100 - deltaY * 100 / height);
                    Activity activity = findActivity(getContext());
                    if (activity != null) {
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.screenBrightness = Math.max(1, Math.min(100, brightnessPercent)) / 100f;
                        activity.getWindow().setAttributes(params);
                    }
                    showBrightnessDialog(brightnessPercent);
                }
                break;
            case MotionEvent.ACTION_UP:
                dismissProgressDialog();
                dismissVolumeDialog();
                dismissBrightnessDialog();
                if (mChangePosition) {
                    mSeekBuffering = true;
                    mediaInterface.seekTo(mSeekTimePosition);
                    long duration = getDuration();
                    onProgress((int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration)), mSeekTimePosition, duration);
                }
                // The controls may come back with this tap, so their time labels run again.
                if (state == 5 || state == 6) {
                    startProgressTimer();
                }
                break;
        }
        return false;
    }

    /**
     * The window's brightness from 0 to 1; when the window does not set one, the system's.
     */
    private float getWindowBrightness() {
        Activity activity = findActivity(getContext());
        if (activity != null) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            if (brightness >= 0) {
                return brightness;
            }
        }
        try {
            return Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            return 0.5f;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            currentTimeTextView.setText(CMUtils.stringForTime(progress * getDuration() / 100));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        cancelProgressTimer();
    }

    /**
     * Seeks to the bar's percentage of the clip when playing or paused.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (state == 5 || state == 6) {
            mSeekBuffering = true;
            mediaInterface.seekTo(seekBar.getProgress() * getDuration() / 100);
            startProgressTimer();
        }
    }

    // ========================== statistics ==========================

    public String getStateForStatics(int state) {
        switch (state) {
            case 0:
                return "normal";
            case 1:
            case 2:
            case 3:
                return "loading";
            case 5:
                return "playing";
            case 6:
                return "pause";
            case 7:
                return "complete";
            case 8:
                return "error";
            default:
                return "";
        }
    }

    /**
     * The play position in milliseconds.
     */
    public String getCurrentTime() {
        return String.valueOf(getCurrentPositionWhenPlaying());
    }

    /**
     * The clip length in milliseconds.
     */
    public String getTotalTime() {
        return String.valueOf(getDuration());
    }

    public interface OnStaticsListener {
        void onStatistics(CMVideoMatchInfo videoMatchInfo);
    }
}
