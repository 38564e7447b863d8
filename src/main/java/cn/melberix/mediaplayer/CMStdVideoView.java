/*
 * A video player view that adds the standard control layer on top of CMVideoView: title, back and
 * fullscreen buttons, seek bar, optional skip-back/skip-forward buttons, a loading/error/replay
 * overlay, a buffering spinner, and volume and brightness popups. Layout attributes are read in
 * getLayoutId and the views are looked up in init. After that, each onStateXxx callback first runs
 * the parent's handling and then one changeUiToXxx method, and each of those sets the three
 * control groups through setAllControlsVisiblity. Touches, clicks and seek-bar drags restart a
 * shared 5-second timer, which hides the controls again on the UI thread. A connectivity receiver
 * pauses playback and asks the user for consent when Wi-Fi is lost.
 */
package cn.melberix.mediaplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.melberix.mediaplayer.view.VideoBufferLoadingView;

import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;

/**
 * {@link CMVideoView} 的基础 UI 实现
 *
 */

public class CMStdVideoView extends CMVideoView {
    /**
     * This view's own auto-hide timer, so starting or cancelling it leaves another player view's
     * countdown alone.
     */
    protected Timer mDismissControlViewTimer;

    public ImageView backButton;
    public TextView titleTextView;
    //滑动时的播放进度文字
    public TextView slideProgressTextView;

    //回退
    public TextView tvPlayBackoff;
    public TextView tvPlayForward;

    //回退view
    public ConstraintLayout clPlayBackoff;
    public ConstraintLayout clPlayForward;
    //加载层
    public CMVideoLoadView videoLoadView;
    //缓冲层
    public VideoBufferLoadingView bufferLoadingView;

    protected ConstraintLayout rootView;

    protected ConstraintLayout controllerRootView;

    /**
     * 是否是小窗口模式
     */
    private boolean is_use_small_layout;
    /**
     * 是否需要除了展开全屏功能
     */
    private boolean is_support_change_screen;
    /**
     * 是否显示快进快退
     */
    private long time_forward_backoff;
    /**是否保存播放进度*/
    private boolean is_need_seek_to;
    /**是否显示进度条*/
    private boolean is_show_seekbar;
    /**调节音量控件*/
    protected ImageView mDialogVolumeImageView;
    protected TextView mDialogVolumeTextView;
    protected ProgressBar mDialogVolumeProgressBar;
    /**调节亮度控件*/
    protected TextView mDialogBrightnessTextView;
    protected ProgressBar mDialogBrightnessProgressBar;
    /**音量、亮度弹窗*/
    protected Dialog mVolumeDialog;
    protected Dialog mBrightnessDialog;

    /**是否显示重播按钮*/
    private boolean is_show_replay;

    /**项目类型*/
    private int cm_project_type;


    /**
     * The pending auto-hide task for this view. It is cancelled together with the timer so that a
     * task already taken off the queue does not run.
     */
    protected DismissControlViewTimerTask mDismissControlViewTimerTask;

    /**
     * Last known Wi-Fi status. registerWifiListener seeds it, and the receiver compares each
     * broadcast against it so that only real changes are acted on.
     */
    protected boolean mIsWifi;

    /**
     * When true, setAllControlsVisiblity keeps both the top and bottom containers GONE, whatever
     * visibility the current state asks for.
     */
    private boolean isHideShadowBg;
    /**
     * When true, setAllControlsVisiblity keeps the centre start button GONE, whatever the state
     * asks for.
     */
    private  boolean isHideStartButton;
    private boolean isForceHideForVideoLoad = false;
    /**加载错误回调*/
    private CMVideoLoadView.OnErrorViewShowListener onErrorViewShowListener;
    /**
     * 强制不显示加载中视图，用于在显示特殊视图时外部控制显示与隐藏
     */
    private boolean forceUnShowLoadingView;

    /**
     * 用于监听wifi变化
     */
    public BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts are handled, and the Wi-Fi check runs against the
            // broadcast's context.
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {//监听wifi的链接状态即是否链接成功
                boolean isWifi = CMUtils.isWifiConnected(context);
                // Repeated broadcasts that report the same status are ignored. For example, two
                // broadcasts both saying "not Wi-Fi" pause the video only once.
                if(mIsWifi==isWifi){
                    return;
                }
                mIsWifi = isWifi;
                //播放中切换到非wifi时暂停并弹窗提示
                if (!mIsWifi && !WIFI_TIP_DIALOG_SHOWED && state == 5) {
                    // Clicking the start button while in state 5 pauses playback; the dialog then
                    // decides whether to resume or release. The prompt is skipped once
                    // WIFI_TIP_DIALOG_SHOWED has been set by accepting it.
                    startButton.performClick();
                    showWifiDialog();
                }
            }
        }
    };
    /**
     * 用于监听双击 暂停播放
     */
    protected long lastClickTime = 0;
    /**
     * Two ACTION_UPs on the surface that come less than this many milliseconds apart count as a
     * double tap. A single tap's control toggle is delayed by this value plus 20 ms so that a
     * second tap can still cancel it.
     */
    protected long doubleTime = 200;
    /**
     * Holds the delayed single-tap toggles that are still pending. It is trimmed to the last two,
     * which is all a double tap has to cancel.
     */
    protected ArrayDeque<Runnable> delayTask = new ArrayDeque<>();

    /**
     * The body runs after super(...) returns, so the view references and the forward/backoff and
     * screen-change settings it reads must already be filled in by init and getLayoutId. A step of
     * 0 or less hides both skip buttons; otherwise the step is formatted into their labels.
     */
    public CMStdVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (time_forward_backoff <= 0) {
            clPlayForward.setVisibility(GONE);
            clPlayBackoff.setVisibility(GONE);
        }else{
            tvPlayForward.setText(String.format(getContext().getString(R.string.cm_play_forward_time_tips),time_forward_backoff));
            tvPlayBackoff.setText(String.format(getContext().getString(R.string.cm_play_backoff_time_tips),time_forward_backoff));
        }

        // With screen switching disabled, the fullscreen button is removed from the layout
        // altogether (GONE, not INVISIBLE).
        if (!is_support_change_screen) {
            fullscreenButton.setVisibility(GONE);
        }
    }


    public CMStdVideoView(Context context) {
        this(context, null);
    }

    public CMStdVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The parent's init runs first so that the inflated layout exists; the subclass-specific views
     * are then looked up and this view is registered as their click listener, which sends every
     * click to onClick.
     */
    @Override
    public void init(Context context, @Nullable AttributeSet attrs) {
        super.init(context, attrs);

        backButton = findViewById(R.id.backBtn);
        titleTextView = findViewById(R.id.title);
        slideProgressTextView = findViewById(R.id.tv_play_time);
        clPlayBackoff = findViewById(R.id.cl_play_backoff);
        tvPlayBackoff = findViewById(R.id.tv_play_backoff);
        tvPlayForward = findViewById(R.id.tv_play_forward);
        clPlayForward = findViewById(R.id.cl_play_forward);
        videoLoadView = findViewById(R.id.load_media);
        bufferLoadingView = findViewById(R.id.buffer_loading);

        //回退/快进监听
        clPlayForward.setOnClickListener(this);
        clPlayBackoff.setOnClickListener(this);

        //点击返回按钮
        backButton.setOnClickListener(this);

        //错误界面点击重试
        videoLoadView.getView(R.id.btn_error).setOnClickListener(this);

        //点击重试
        videoLoadView.getView(R.id.againBtn).setOnClickListener(this);

        rootView = findViewById(R.id.root);
        controllerRootView = findViewById(R.id.controller);
        rootView.setOnClickListener(this);

        // On devices that are not pads, the buffering spinner is narrowed to a 36dp square. This
        // is done by cloning the root's constraints, changing that one child and applying the set
        // back.
        if (!CMUtils.isPad(context)){
            //手机端把缓冲图标改小
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootView);
            constraintSet.constrainWidth(R.id.buffer_loading, (int) context.getResources().getDimension(R.dimen.dp_36));
            constraintSet.constrainHeight(R.id.buffer_loading, (int) context.getResources().getDimension(R.dimen.dp_36));
            constraintSet.applyTo(rootView);
        }

    }

    /**
     * The listener is kept for the retry-click callback in onClick and also handed to the load
     * view, so both report through the same object.
     */
    public void setOnErrorViewShowListener(CMVideoLoadView.OnErrorViewShowListener onErrorViewShowListener) {
        this.onErrorViewShowListener = onErrorViewShowListener;
        videoLoadView.setOnErrorViewShowListener(onErrorViewShowListener);
    }

    /**
     * Calls that arrive within 200 ms of entering or leaving fullscreen are dropped, before the
     * parent sets anything up. After a successful setup the title comes from the data source and
     * the screen layout is applied.
     */
    @Override
    public void setUp(CMDataSource jzDataSource, int screen, Class mediaInterfaceClass) {
        //解决双重展开问题
        if (System.currentTimeMillis() - gobackFullscreenTime < 200) {
            return;
        }
        if (System.currentTimeMillis() - gotoFullscreenTime < 200) {
            return;
        }
        super.setUp(jzDataSource, screen, mediaInterfaceClass);
        titleTextView.setText(jzDataSource.title);
        setScreen(screen);
    }

    /**
     * 设置强制隐藏加载中View
     * @param forceUnShowLoadingView
     */
    public void setForceUnShowLoadingView(boolean forceUnShowLoadingView) {
        // Read only by startBufferingStatus: while set, the buffering spinner is never shown,
        // though an already visible spinner is still hidden by endBufferingStatus.
        this.forceUnShowLoadingView = forceUnShowLoadingView;
    }

    /**
     * The title is refreshed from the new source, because switching URLs does not go through
     * setUp.
     */
    @Override
    public void changeUrl(CMDataSource jzDataSource, long seekToInAdvance) {
        super.changeUrl(jzDataSource, seekToInAdvance);
        titleTextView.setText(jzDataSource.title);
    }


    /**
     * Reads every custom attribute into the fields before choosing a layout, so the later init and
     * constructor code sees the configured values. Missing attributes fall back to: no skip
     * buttons, screen switching on, normal size, progress saving on, replay on, seek bar shown,
     * project type 0.
     */
    @Override
    public int getLayoutId(@Nullable AttributeSet attrs) {
        TypedArray styleAttribute = getContext().obtainStyledAttributes(attrs, R.styleable.CMStdVideoView);
        //设置回退时间
        time_forward_backoff = styleAttribute.getInteger(R.styleable.CMStdVideoView_cm_fallback_forward_time, 0);
        //设置是否支持横竖屏切换
        is_support_change_screen = styleAttribute.getBoolean(R.styleable.CMStdVideoView_cm_is_support_change_screen, true);
        //获取是否使用小版本UI
        is_use_small_layout = styleAttribute.getBoolean(R.styleable.CMStdVideoView_cm_is_use_small_layout, false);
        //是否保存播放进度
        is_need_seek_to = styleAttribute.getBoolean(R.styleable.CMStdVideoView_cm_is_need_seek_to, true);
        //是否显示再看按钮
        is_show_replay = styleAttribute.getBoolean(R.styleable.CMStdVideoView_cm_is_show_replay, true);
        //是否显示进度条
        is_show_seekbar = styleAttribute.getBoolean(R.styleable.CMStdVideoView_cm_is_show_seekbar, true);
        //项目类型
        cm_project_type = styleAttribute.getInteger(R.styleable.CMStdVideoView_cm_project_type, 0);

        // The TypedArray has to be recycled once all values have been copied into fields.
        styleAttribute.recycle();

        //按项目类型选择布局
        if (cm_project_type == 1) {
            // Project type 1 picks one pair of layouts and every other value picks the default
            // pair; within each pair, is_use_small_layout picks the small variant. For example,
            // type 1 with the small flag set gives cm_layout_stad_small_lunar.
            return is_use_small_layout ? R.layout.cm_layout_stad_small_lunar : R.layout.cm_layout_stad_lauar;
        } else {
            return is_use_small_layout ? R.layout.cm_layout_stad_small : R.layout.cm_layout_stad;
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        changeUiToNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        changeUiToPreparing();
    }

    @Override
    public void onStatePreparingPlaying() {
        super.onStatePreparingPlaying();
        changeUIToPreparingPlaying();
    }


    @Override
    public void onStatePreparingChangeUrl() {
        super.onStatePreparingChangeUrl();
        changeUIToPreparingChangeUrl();
    }

    /**
     * The parent reports whether playback is still loading; that flag decides whether the load
     * view shows a spinner or is hidden. The auto-hide countdown then starts.
     */
    @Override
    public boolean onStatePlaying() {
        boolean isLoading =  super.onStatePlaying();
        updateStartImage(isLoading);

        startDismissControlViewTimer();
        return isLoading;
    }

    /**
     * Pausing shows all controls and also starts the countdown, so they hide again after 5 seconds
     * even while paused.
     */
    @Override
    public void onStatePause() {
        super.onStatePause();
        changeUiToPauseShow();
        startDismissControlViewTimer();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        changeUiToError();
    }

    /**
     * The countdown is cancelled so that the completed-state controls and replay overlay stay on
     * screen, and the bar is forced to 100 because onProgress ignores the final update when it
     * reports 0.
     */
    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        changeUiToComplete();
        cancelDismissControlViewTimer();
        seekBar.setProgress(100);
    }


    @Override
    public void startVideo() {
        super.startVideo();
    }

    /**
     * 处理画面区域与进度条的 touch
     * @param v targetView
     * @param event touch事件
     * @return 是否消费事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the video surface and the seek bar get extra handling here; every touch, whichever
        // view it hits, still goes on to the parent's onTouch.
        int i = v.getId();
        if (i == R.id.surface_container) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                // Releasing a finger on the surface restarts the 5-second auto-hide countdown
                // before the tap is interpreted.
                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    if (mChangePosition) {
                        long duration = getDuration();
                        // After a horizontal drag, the bar is set from the dragged position as a
                        // percentage. For example, 30,000 ms of a 120,000 ms video gives 25. A
                        // duration of 0 is replaced with 1 to avoid dividing by zero.
                        int progress = (int) (mSeekTimePosition * 100 / (duration == 0 ? 1 : duration));
                        seekBar.setProgress(progress);
                    }
                    //点击延迟一点 消除双击后的单击隐藏ui 交互优化
                    Runnable clickUi = ()->{
                        if (!mChangePosition && !mChangeVolume) {
                            onClickUiToggle();
                        }
                    };
                    // The toggle waits 220 ms and does nothing if the gesture turned out to be a
                    // drag or a volume change, so a swipe never flips the controls.
                    v.postDelayed(clickUi, doubleTime + 20);
                    delayTask.add(clickUi);
                    // Only the two most recent pending toggles are kept, because a double tap
                    // never needs to cancel more than that.
                    while (delayTask.size() > 2) {
                        delayTask.pollFirst();
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: taps released at 1000 ms and 1150 ms are 150 ms apart, under the
                    // 200 ms window. Both toggles, due at 1220 and 1370, are removed, and the
                    // start button is clicked instead.
                    if (currentTimeMillis - lastClickTime < doubleTime && !isIgnoreDoubleClick) {
                        delayTask.forEach((it)-> v.removeCallbacks(it));
                        // The double tap only toggles playback in states 5 and 6; in other states
                        // it just cancels the pending toggles.
                        if (state == 5 || state == 6) {
                            startButton.performClick();
                        }
                    }
                    // Updated on every release, including the second tap of a double tap, so a
                    // third quick tap counts as a double tap with the second.
                    lastClickTime = currentTimeMillis;
                    break;
            }
        } else if (i == R.id.question_seek_bar) {
            switch (event.getAction()) {
                // While the finger is on the seek bar the controls must not auto-hide, so the
                // countdown is stopped on press and restarted on release.
                case MotionEvent.ACTION_DOWN:
                    cancelDismissControlViewTimer();
                    break;

                case MotionEvent.ACTION_UP:
                    startDismissControlViewTimer();
                    break;
            }
        }
        // Always delegates, so the parent's gesture handling also sees every event, including the
        // ACTION_UP handled above.
        return super.onTouch(v, event);
    }

    /**
     * The parent handles its own clicks first; this method then handles the subclass views. The
     * total time is recorded on every click, before the statistics for the surface and back button
     * are filled in.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        //记录视频总时长
        videoMatchInfo.totalTime = getTotalTime();
        int i = v.getId();
        if (i == R.id.surface_container) {
            //显示隐藏操作栏
            clickSurfaceContainer();
            //点击屏幕相关逻辑
            videoMatchInfo.element = "click_screen";
            // A tap on the screen never changes the play state, so the before and after status and
            // time are taken from the same moment and isStatusChange is "false".
            videoMatchInfo.isStatusChange = String.valueOf(false);
            videoMatchInfo.interactiveType = "click";
            videoMatchInfo.statusBefore = getStateForStatics(state);
            videoMatchInfo.statusAfter = getStateForStatics(state);
            videoMatchInfo.timeBefore = getCurrentTime();
            videoMatchInfo.timeAfter = getCurrentTime();
            videoMatchInfo.totalTime = getTotalTime();
            if (mOnStaticsListener != null) {
                mOnStaticsListener.onStatistics(videoMatchInfo);
            }
        } else if (i == R.id.backBtn) {
            // The exit statistics are sent before clickBack, so the reported state and time are
            // those from before backPress.
            videoMatchInfo.element = "exit_btn";
            videoMatchInfo.isStatusChange = String.valueOf(false);
            videoMatchInfo.interactiveType = "click";
            videoMatchInfo.statusBefore = getStateForStatics(state);
            videoMatchInfo.statusAfter = getStateForStatics(state);
            videoMatchInfo.timeBefore = getCurrentTime();
            videoMatchInfo.timeAfter = getCurrentTime();
            if (mOnStaticsListener != null) {
                mOnStaticsListener.onStatistics(videoMatchInfo);
            }

            // Both skip buttons pass the configured step in milliseconds: with a step of 10 the
            // backoff button sends -10000 and the forward button sends 10000.
            clickBack();
        } else if (i == R.id.cl_play_backoff) {//回退到上一个时间点
            //向前退回
            handlePlayBackoffAndForward(-time_forward_backoff * 1000);
        } else if (i == R.id.cl_play_forward) {
            //向前下一个时间点
            handlePlayBackoffAndForward(time_forward_backoff * 1000);
        } else if (i == R.id.btn_error) {
            //视频源错误后可自己设置是否重新刷新视频源
            clickRetryBtn();

            // The retry has already been started by clickRetryBtn when the external listener is
            // told about the refresh click.
            if(null != onErrorViewShowListener){
                onErrorViewShowListener.onRefreshBtnClick();
            }

        } else if (i == R.id.againBtn) {
            // The "again" button restarts through startVideo directly, without the URL check or
            // the saved position that clickRetryBtn uses.
            startVideo();
        }
    }


    /**
     * The countdown is stopped while the skip is performed and then restarted, so after the skip
     * the controls stay visible for a full 5 seconds.
     */
    public void handlePlayBackoffAndForward(long time) {
        cancelDismissControlViewTimer();
        //向前下一个时间点
        playBackoffAndForward(time);
        startDismissControlViewTimer();
    }


    /**
     * Shows a toast and stops when there is no data source, its URL map is empty, or it has no
     * current URL.
     */
    public void startPlay() {
        if (jzDataSource == null || jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(cmvdContext, getResources().getString(R.string.cm_no_url), Toast.LENGTH_SHORT).show();
            return;
        }

        // State 0 starts the video and state 7 toggles the controls; in every other state nothing
        // happens.
        if (state == 0) {
            startVideo();
        } else if (state == 7) {
            onClickUiToggle();
        }
    }


    /**
     * jzDataSource is dereferenced without a null test, so a data source must have been set before
     * retry is reachable.
     */
    protected void clickRetryBtn() {
        if (jzDataSource.urlsMap.isEmpty() || jzDataSource.getCurrentUrl() == null) {
            Toast.makeText(cmvdContext, getResources().getString(R.string.cm_no_url), Toast.LENGTH_SHORT).show();
            return;
        }

        // 这里必须要传入seek时间，不然刷新时自启动功能将导致播放位置与最初进入不一致
        seekToInAdvance = mCurrentPosition;
        startVideo();
    }

    protected void clickBack() {
        backPress();
    }

    protected void clickSurfaceContainer() {
        startDismissControlViewTimer();
    }

    /**
     * The normal screen hides the back button and sizes controls according to is_use_small_layout.
     */
    @Override
    public void setScreenNormal() {
        super.setScreenNormal();

        fullscreenButton.setImageResource(R.drawable.cm_fullscreen);
        backButton.setVisibility(View.GONE);
        changeSize(is_use_small_layout);
    }

    /**
     * Fullscreen always uses the full-size controls, whatever is_use_small_layout says, and shows
     * the back button.
     */
    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();

        fullscreenButton.setImageResource(R.drawable.cm_back_fullscreen);
        backButton.setVisibility(View.VISIBLE);
        changeSize(false);
    }

    /**
     * 设置大小
     *
     * @param is_use_small_layout
     */
    private void changeSize(boolean is_use_small_layout) {
        // The small variant uses a 36dp start button and 10dp text; the default uses 45dp and
        // 16dp. The dimension values are pixel floats truncated to int, so text sizes are set in
        // pixels rather than sp.
        Context context = getContext();
        if (is_use_small_layout) {
            ViewGroup.LayoutParams layoutParams = startButton.getLayoutParams();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.dp_36);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.dp_36);
            startButton.setLayoutParams(layoutParams);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_10));

            totalTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_10));
            currentTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_10));
            tvPlayBackoff.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_10));
            tvPlayForward.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_10));

        } else {
            //都用默认尺寸
            ViewGroup.LayoutParams layoutParams = startButton.getLayoutParams();
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.dp_45);
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.dp_45);
            startButton.setLayoutParams(layoutParams);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_16));

            totalTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_16));
            currentTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_16));
            tvPlayBackoff.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_16));
            tvPlayForward.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) context.getResources().getDimension(R.dimen.dp_16));

        }
    }

    /**
     * The dialog is shown on top of whatever the parent's showWifiDialog does, and it uses the
     * player's context, cmvdContext, rather than the view's.
     */
    @Override
    public void showWifiDialog() {
        super.showWifiDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(cmvdContext);
        builder.setMessage(getResources().getString(R.string.cm_tips_not_wifi));
        builder.setPositiveButton(getResources().getString(R.string.cm_tips_not_wifi_confirm), (dialog, which) -> {
            dialog.dismiss();
            // Accepting sets the flag that makes the receiver stop prompting on later Wi-Fi
            // losses.
            WIFI_TIP_DIALOG_SHOWED = true;
            // State 6 is resumed by clicking the start button; any other state goes through a full
            // startVideo.
            if (state == 6) {
                startButton.performClick();
            } else {
                startVideo();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cm_tips_not_wifi_cancel), (dialog, which) -> {
            dialog.dismiss();
            // Declining releases every player and clears any floating window.
            releaseAllVideos();
            clearFloatScreen();

        });
        // Cancelling with back or an outside touch releases every player and clears any floating
        // window, just as declining does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                releaseAllVideos();
                clearFloatScreen();
            }
        });

        builder.create().show();
    }

    /**
     * The controls stay visible while the seek bar is being dragged and begin their 5-second
     * countdown once the drag ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
        startDismissControlViewTimer();
    }

    // ========================== ui display logic ==========================

    /**
     * 显示或隐藏所有ui
     */
    public void onClickUiToggle() {
        // The controls count as shown when bottomContainer is visible; each branch flips that.
        // States 3 and 6 share the pause variants, state 1 always re-applies the preparing layout,
        // and any other state leaves the controls as they are.
        if (state == 1) {
            changeUiToPreparing();

        } else if (state == 5) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            } else {
                changeUiToPlayingShow();
            }
        } else if (state == 6 || state == 3) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPauseClear();
            } else {
                changeUiToPauseShow();
            }
        }
    }

    /**
     * 控制栏可见时将其隐藏
     */
    public void onCLickUiToggleToClear() {
        // Unlike onClickUiToggle, this only ever hides: each branch acts only when bottomContainer
        // is visible. It is called while gesture popups are shown so that the controls do not sit
        // under them.
        if (state == 1) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPreparing();
            }

        } else if (state == 5) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPlayingClear();
            }
        } else if (state == 6) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToPauseClear();
            }
        } else if (state == 7) {
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                changeUiToComplete();
            }

        }

    }

    /**
     * 更新播放进度
     *
     * @param progress 播放进度 0-100
     * @param position 当前播放位置
     * @param duration 视频总时长
     */
    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // A progress of 0 is skipped so the bar is not reset by a zero update;
        // resetProgressAndTime is what sets the bar back to 0.
        if (progress != 0) seekBar.setProgress(progress);
    }

    /**
     * 更新缓冲进度
     *
     * @param percent 缓冲进度 0-100
     */
    @Override
    public void setBufferProgress(int percent) {
        super.setBufferProgress(percent);
        // A buffer percentage of 0 is skipped, as in onProgress; only resetProgressAndTime clears
        // the secondary progress.
        if (percent != 0) seekBar.setSecondaryProgress(percent);
    }

    /**
     * 重置进度条和缓冲进度
     */
    @Override
    public void resetProgressAndTime() {
        super.resetProgressAndTime();
        // Both the play position and the buffered portion are cleared, because onProgress and
        // setBufferProgress never write 0 themselves.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    /**
     * 正常开始播放
     */
    public void changeUiToNormal() {
        // Like every changeUiToXxx method, this only acts for screen values 0 and 1; other screens
        // keep their current controls.
        if(screen == 0 || screen == 1 ) {
            setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
            videoLoadView.showLoading();
            updateStartImage();
        }
    }

    /**
     * 显示loading弹窗
     */
    public void showLoadingView(){
        // Shows the load view's loading display regardless of state or screen.
        videoLoadView.showLoading();

    }

    /**
     * 开始准备播放
     */
    public void changeUiToPreparing() {
        // All controls are hidden. The loading display appears only when the playing position is
        // still 0, so preparing again mid-video does not cover the picture with it.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            if (getCurrentPositionWhenPlaying() == 0) {
                videoLoadView.showLoading();
            }
            updateStartImage();
        }
    }
    /**
     * 缓冲中
     */
    @Override
    protected void seekToBufferring() {
        // During a buffering seek all controls are hidden, and the loading display is shown
        // without checking the position.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            videoLoadView.showLoading();
            updateStartImage();
        }
    }

    /**
     * 准备开始播放
     */
    public void changeUIToPreparingPlaying() {
        // Top and bottom controls are shown but the centre button is not; as in
        // changeUiToPreparing, the loading display needs position 0.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.INVISIBLE);
            if (getCurrentPositionWhenPlaying() == 0) {
                videoLoadView.showLoading();
            }
            updateStartImage();
        }
    }

    /**
     * 开始准备切换视频源
     */
    public void changeUIToPreparingChangeUrl() {
        // Switching URL hides every control and always shows the loading display.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            videoLoadView.showLoading();
            updateStartImage();
        }
    }

    /**
     * 播放中
     */
    public void changeUiToPlayingShow() {
        // Playing with controls shown makes all three groups visible and takes down the load view
        // overlay.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            videoLoadView.hide();
            updateStartImage();
        }
    }

    /**
     * 播放中隐藏
     */
    public void changeUiToPlayingClear() {
        // Unlike the show variant, this does not call updateStartImage; the start button's
        // selected state is left as it was.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            videoLoadView.hide();
        }
    }

    /**
     * 暂停出现
     */
    public void changeUiToPauseShow() {
        // Showing the controls while paused makes all three groups visible and takes down the load
        // view overlay.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.VISIBLE);
            videoLoadView.hide();
            updateStartImage();
        }
    }

    /**
     * 暂停隐藏
     */
    public void changeUiToPauseClear() {
        // Hiding the controls while paused leaves the start button's selected state untouched, as
        // in changeUiToPlayingClear.
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
            videoLoadView.hide();
        }
    }

    /**
     * 播放完毕
     */
    public void changeUiToComplete() {
        if(screen == 0 ||screen == 1  ) {
            setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
            // The replay overlay appears only when the replay attribute is on; updateStartImage
            // repeats the same check for state 7.
            if (is_show_replay)
                videoLoadView.showReplay();
            updateStartImage();
        }
    }

    /**
     * 错误状态
     */
    public void changeUiToError() {
        // Screen 0 hides the top bar during an error while screen 1 keeps it; both hide the
        // buffering spinner so it does not sit over the error view. Other screens are ignored.
        switch (screen) {
            case 0:
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                videoLoadView.showError();
                bufferLoadingView.hide();
                updateStartImage();
                break;
            case 1:
                setAllControlsVisiblity(View.VISIBLE, View.INVISIBLE, View.VISIBLE);
                videoLoadView.showError();
                bufferLoadingView.hide();
                updateStartImage();
                break;
        }
    }

    /**
     * 隐藏背景阴影
     * @param isHide true隐藏 false不隐藏
     */
    public void hideShadowBg(boolean isHide){
        // The flag is stored so setAllControlsVisiblity keeps enforcing it. The containers are
        // also updated now, and the null checks allow a call before init has looked them up.
        isHideShadowBg = isHide;
        if(null != bottomContainer ){
            bottomContainer.setVisibility(isHideShadowBg ? GONE : VISIBLE);
        }
        if(null != topContainer ){
            topContainer.setVisibility(isHideShadowBg ? GONE : VISIBLE);
        }
    }
    /**
     * 隐藏中间的开始按钮
     * @param isHide true隐藏 false不隐藏
     */
    public void hideStartButton(boolean isHide){
        // The flag is stored for setAllControlsVisiblity, and the button is also updated
        // immediately if it exists.
        isHideStartButton = isHide;
        if(null != startButton ){
            startButton.setVisibility(isHideStartButton ? GONE : VISIBLE);
        }

    }

    /**
     * 设置所有控件的可见性
     *
     * @param topCon     顶部
     * @param bottomCon  底部
     * @param startBtn   播放按钮
     */
    public void setAllControlsVisiblity(int topCon, int bottomCon,
                                        int startBtn) {
        // With the seek bar turned off, the bar and both time labels are made INVISIBLE on every
        // call; nothing here ever makes them visible again.
        if (!is_show_seekbar){
            currentTimeTextView.setVisibility(View.INVISIBLE);
            totalTimeTextView.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);
        }

        // The hide flags override the requested visibility, so callers can pass VISIBLE without
        // checking them.
        if(isHideShadowBg){
            topContainer.setVisibility(GONE);
            bottomContainer.setVisibility(GONE);
        }else {
            topContainer.setVisibility(topCon);
            bottomContainer.setVisibility(bottomCon);
        }

        // A hidden start button stays GONE whatever the state requests.
        if(isHideStartButton){
            startButton.setVisibility(GONE);
        }else {
            startButton.setVisibility(startBtn);
        }

        // The skip buttons follow the bottom container's visibility, but only when a positive step
        // is configured; otherwise they stay GONE from the constructor.
        if (time_forward_backoff > 0){
            clPlayForward.setVisibility(bottomCon);
            clPlayBackoff.setVisibility(bottomCon);
        }

    }

    /**
     * 更改播放图标
     */
    public void updateStartImage() {
        // Selected marks the start button as playing in state 5. States 8 and 7 hide it in favour
        // of the error or replay overlay, and every other state shows it unselected.
        if (state == 5) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setSelected(true);
            videoLoadView.hide();
        } else if (state == 8) {
            startButton.setVisibility(View.INVISIBLE);
            videoLoadView.showError();
        } else if (state == 7) {
            startButton.setVisibility(View.INVISIBLE);
            if (is_show_replay)
                videoLoadView.showReplay();
        } else {
            startButton.setVisibility(View.VISIBLE);
            startButton.setSelected(false);
        }
    }

    /**
     * 更改播放图标
     * @param isPlayingLoading 是否播放过程中正在加载
     */
    public void updateStartImage(boolean isPlayingLoading) {
        // Same mapping as updateStartImage(), except that in state 5 the caller's loading flag
        // decides between showing the loading display and hiding the overlay.
        if (state == 5) {
            startButton.setVisibility(View.VISIBLE);
            startButton.setSelected(true);
            if(isPlayingLoading){
                videoLoadView.showLoading();
            }else{
                videoLoadView.hide();
            }
        } else if (state == 8) {
            startButton.setVisibility(View.INVISIBLE);
            videoLoadView.showError();
        } else if (state == 7) {
            startButton.setVisibility(View.INVISIBLE);
            if (is_show_replay)
                videoLoadView.showReplay();
        } else {
            startButton.setVisibility(View.VISIBLE);
            startButton.setSelected(false);
        }
    }

    /**
     * 手指在快进条移动式展示的dialog
     *
     * @param deltaX        总共滑动距离
     * @param seekTime      拖动的时间
     * @param seekTimePosition  这次拖动的时间
     * @param totalTime     // 总共的时间
     * @param totalTimeDuration   当前视频的时间
     */

    @Override
    public void showProgressDialog(float deltaX, String seekTime, long seekTimePosition, String totalTime, long totalTimeDuration) {
        // The label is shown on first use and then updated on every move with the text "seekTime /
        // totalTime", for example "01:10 / 05:00".
        super.showProgressDialog(deltaX, seekTime, seekTimePosition, totalTime, totalTimeDuration);
        if (slideProgressTextView.getVisibility() != VISIBLE) {
            slideProgressTextView.setVisibility(VISIBLE);
        }
        slideProgressTextView.setText(String.format("%s / %s", seekTime, totalTime));
        // Showing the drag label also hides any visible controls so they do not overlap it.
        onCLickUiToggleToClear();
    }

    /**
     * 隐藏快进条，移动结束
     */
    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        if (slideProgressTextView.getVisibility() != GONE) {
            slideProgressTextView.setVisibility(GONE);
        }
    }

    /**
     * 手指在右边滑动，调节系统音量展示
     * @param percent
     * @param currentVolume
     */
    @Override
    public void showVolumeDialog(float percent, int currentVolume) {
        super.showVolumeDialog(percent, currentVolume);
        // The popup and its three views are inflated once and reused; later calls only update them
        // and show the dialog again if it was dismissed.
        if(null == mVolumeDialog){
            View localView = LayoutInflater.from(cmvdContext).inflate(R.layout.cm_dialog_volume, null);
            mDialogVolumeImageView = localView.findViewById(R.id.volume_image_tip);
            mDialogVolumeTextView = localView.findViewById(R.id.tv_volume);
            mDialogVolumeProgressBar = localView.findViewById(R.id.volume_progressbar);
            mVolumeDialog =  createDialogWithView(localView);
        }
        if(!mVolumeDialog.isShowing()){
            mVolumeDialog.show();
        }
        //当前百分比
        if (currentVolume <= 0) {
            // The icon is picked from the raw value before clamping, so 0 and below show the
            // closed-volume icon.
            mDialogVolumeImageView.setBackgroundResource(R.drawable.cm_close_volume);
        } else {
            mDialogVolumeImageView.setBackgroundResource(R.drawable.cm_add_volume);
        }

        // The value is clamped to 0..100 for the label and bar: 130 is shown as "100%", and -5 as
        // "0%".
        if (currentVolume > 100) {
            currentVolume = 100;
        } else if (currentVolume < 0) {
            currentVolume = 0;
        }

        mDialogVolumeTextView.setText(currentVolume + "%");
        mDialogVolumeProgressBar.setProgress(currentVolume);
        // As with the drag label, any visible controls are hidden while the popup is up.
        onCLickUiToggleToClear();
    }

    /**
     * 直接关闭
     */
    @Override
    public void dismissVolumeDialog() {
        super.dismissVolumeDialog();
        if(null != mVolumeDialog){
            mVolumeDialog.dismiss();
        }
    }

    /**
     * 手指在左边侧滑 调节屏幕亮度
     * @param currentBrightness
     */
    @Override
    public void showBrightnessDialog(int currentBrightness) {
        super.showBrightnessDialog(currentBrightness);
        // Built once and reused, like the volume popup. The brightness is clamped to 0..100 before
        // display, so 150 is shown as 100%.
        if(null == mBrightnessDialog){
            View localView = LayoutInflater.from(cmvdContext).inflate(R.layout.cm_dialog_brightness, null);
            mDialogBrightnessTextView =  localView.findViewById(R.id.tv_brightness);
            mDialogBrightnessProgressBar =  localView.findViewById(R.id.brightness_progressbar);

            mBrightnessDialog =  createDialogWithView(localView);
        }
        if(!mBrightnessDialog.isShowing()){
            mBrightnessDialog.show();
        }

        if (currentBrightness > 100) {
            currentBrightness = 100;
        } else if (currentBrightness < 0) {
            currentBrightness = 0;
        }

        mDialogBrightnessTextView.setText(currentBrightness + "%");
        mDialogBrightnessProgressBar.setProgress(currentBrightness);
        onCLickUiToggleToClear();
    }

    /**
     * 直接关闭掉
     */
    @Override
    public void dismissBrightnessDialog() {
        super.dismissBrightnessDialog();
        if(null != mBrightnessDialog){
            mBrightnessDialog.dismiss();
        }

    }

    /**
     * 生成弹窗
     * @param v
     * @return
     */
    public Dialog createDialogWithView(View v) {
        // The three window flags keep the popup from taking focus or touches, so the swipe gesture
        // keeps reaching the video view while the popup is shown. The popup is sized to its
        // content and centred.
        Dialog dialog = new Dialog(cmvdContext, R.style.jz_style_dialog_progress);
        dialog.setContentView(v);
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置属性
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        return dialog;
    }

    ////////////////// control logic/////////////////////


    /**
     * 开启定时器 设置 ui 隐藏时间
     */
    public void startDismissControlViewTimer() {
        // The previous timer is cancelled before a new one is made: a cancelled Timer cannot
        // schedule again, so each start creates a fresh Timer and task.
        cancelDismissControlViewTimer();
        mDismissControlViewTimer = new Timer();
        mDismissControlViewTimerTask = new DismissControlViewTimerTask();
        // The task runs once, 5000 ms after the most recent start call.
        mDismissControlViewTimer.schedule(mDismissControlViewTimerTask, 5000);
    }

    /**
     * 取消定时器
     */
    public void cancelDismissControlViewTimer() {
        // Both the Timer and the task are cancelled; the Timer reference is not cleared, so the
        // next start replaces it.
        if (mDismissControlViewTimer != null) {
            mDismissControlViewTimer.cancel();
        }
        if (mDismissControlViewTimerTask != null) {
            mDismissControlViewTimerTask.cancel();
        }

    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // After completion the controls should not auto-hide, so any pending countdown is dropped.
        cancelDismissControlViewTimer();
    }

    /**
     * Exposes the parent's clickPlay to callers outside the class and returns its result.
     */
    public boolean startButtonClick() {
        return clickPlay();
    }

    @Override
    public void reset() {
        // Resetting the player also drops any pending auto-hide.
        super.reset();
        cancelDismissControlViewTimer();
    }

    /**
     * 隐藏
     */
    public void dissmissControlView() {
        // States 0, 8 and 7 keep their controls, because those states rely on the start button or
        // the overlay staying visible.
        if (state != 0
                && state != 8
                && state != 7) {
            // TimerTask runs on the Timer's own thread, so the view changes are posted to the UI
            // thread.
            post(() -> {
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
                // After hiding, the seek bar is made visible again unless the screen is 2, even if
                // setAllControlsVisiblity has just hidden it because of the seek-bar setting; the
                // parent's progress timer is then stopped.
                if (screen != 2) {
                    seekBar.setVisibility(View.VISIBLE);
                }
                cancelProgressTimer();
            });
        }
    }


    /**
     * wifi自动更换状态处理逻辑
     * @param context
     */
    public void registerWifiListener(Context context) {
        if(context == null){
            return;
        }
        // The current status is recorded before registering, so the first broadcast only acts if
        // the Wi-Fi status has actually changed since then.
        mIsWifi = CMUtils.isWifiConnected(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(wifiReceiver, filter);
    }

    /**
     * 移除监听
     * @param context
     */
    public void unregisterWifiListener(Context context) {
        if(context == null){
            return;
        }
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and logged so that repeated or unmatched calls do not crash.
        try {
            context.unregisterReceiver(wifiReceiver);
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }
    }

    @Override
    public void saveCurrentProgress(long currentTime) {
        //是否保存播放进度
        if (is_need_seek_to){
            // Progress is saved only when the seek-to attribute is on; otherwise the parent's
            // saving is skipped entirely.
            super.saveCurrentProgress(currentTime);
        }

    }

    /**
     * 视频loadView状态
     * @param isForce true 强制隐藏错误View
     */
    public void setVideoLoadViewInVisible(boolean isForce){
        // Passes the force-hide flag to the load view; the null check allows a call before init.
        if(null != videoLoadView){
            videoLoadView.setForceHideState(isForce);
        }
    }


    /**
     * An inner class, so each task holds its view and hides that view's controls when the timer
     * fires.
     */
    public class DismissControlViewTimerTask extends TimerTask {
        @Override
        public void run() {
            dissmissControlView();
        }
    }

    /**
     * 缓冲中
     */
    @Override
    protected void startBufferingStatus() {
        // The buffering spinner is skipped while the load view is visible, so the two loading
        // indicators never show at once, and also while forceUnShowLoadingView is set.
        if (videoLoadView.getVisibility() != VISIBLE && !forceUnShowLoadingView) {
            bufferLoadingView.show();
        }
    }
    @Override
    protected void endBufferingStatus(){
        // Hides the buffering spinner unconditionally, including one shown before
        // forceUnShowLoadingView was set.
        bufferLoadingView.hide();
    }

    /**
     * Applies one visibility to the top bar, bottom bar and start button; the hide flags and the
     * seek-bar setting in setAllControlsVisiblity still apply.
     */
    public void setDismissControlViewStatus(int id){
        setAllControlsVisiblity(id,id,id);
    }


    /**
     * 设置是否显示进度条
     */
    public void setSeekBarState(boolean is_show_seekbar) {
        // Only stores the flag; it takes effect at the next setAllControlsVisiblity call, and that
        // method only ever hides the bar.
        this.is_show_seekbar = is_show_seekbar;
    }

    /**
     * When true, a quick second tap does not cancel the pending toggles or click the start button,
     * so each tap toggles the controls.
     */
    private boolean isIgnoreDoubleClick = false;

    public void setIgnoreDoubleClick(boolean isIgnore){
        isIgnoreDoubleClick = isIgnore;
    }

    /**
     * 隐藏返回按钮,只能隐藏，不能显示
     */
    public void hideBackBtn(){
        // A later setScreenFullscreen makes the back button visible again.
        if (null != backButton) {
            backButton.setVisibility(View.GONE);
        }
    }
}
