/*
 * Draws a looping loading spinner of three stroked arcs, a main arc over two background arcs in
 * another color. show() builds one ValueAnimator on first use, driven by DegreesEvaluator over
 * 1500 ms and repeated forever; each frame's angles go through setProgress into fields that onDraw
 * reads. Visibility changes and detachment start or cancel that animator, and nothing is drawn
 * until onSizeChanged has built the arc bounds.
 */
package cn.melberix.mediaplayer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.melberix.mediaplayer.R;

/**
 * 视频buffer时的转圈圈动画
 */
public class VideoBufferLoadingView extends View {
    /**
     * Null until the first show(), then reused for the life of the view, also after a cancel.
     */
    private ValueAnimator mAnimator;
    private float strokeWidth;
    /**
     * Default width and height when the parent does not fix the size.
     */
    private int mSelfWidth;
    private Paint mPaint;
    private float startDegrees;//主圆环开始的角度
    private float endDegrees;//主圆环结束的角度
    public float startBg1Degrees;//背景圆环开始的角度1
    public float endBg1Degrees;//背景圆环结束的角度1
    public float startBg2Degrees;//背景圆环开始的角度2
    public float endBg2Degrees;//背景圆环结束的角度2
    /**
     * Null until the first layout; onDraw draws nothing while it is null.
     */
    private RectF mRectF;
    private int mWidth;
    private int mHeight;
    private RectF shadowRectF;

    public VideoBufferLoadingView(Context context) {
        this(context, null);
    }

    public VideoBufferLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoBufferLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stroke width comes from stroke_width, falling back to dp_4; the TypedArray is recycled
        // right after.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VideoBufferLoadingView);
        strokeWidth = typedArray.getDimension(R.styleable.VideoBufferLoadingView_stroke_width, context.getResources().getDimension(R.dimen.dp_4));
        typedArray.recycle();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(strokeWidth);
        mSelfWidth = (int) context.getResources().getDimension(R.dimen.dp_25);
    }

    /**
     * Called by the update listener with a full frame; postInvalidate schedules a redraw and may
     * be called off the UI thread.
     */
    public void setProgress(float startDegrees, float endDegrees, float startBg1Degrees, float endBg1Degrees,
                            float startBg2Degrees, float endBg2Degrees) {
        this.startDegrees = startDegrees;
        this.endDegrees = endDegrees;
        this.startBg1Degrees = startBg1Degrees;
        this.endBg1Degrees = endBg1Degrees;
        this.startBg2Degrees = startBg2Degrees;
        this.endBg2Degrees = endBg2Degrees;
        postInvalidate();
    }

    /**
     * Changes only the main arc, leaving both background arcs at their last values.
     */
    public void setProgress(float startDegrees, float endDegrees) {
        this.startDegrees = startDegrees;
        this.endDegrees = endDegrees;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getMeasurement(mSelfWidth, widthMeasureSpec), getMeasurement(mSelfWidth, heightMeasureSpec));
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST the smaller of default and limit, UNSPECIFIED the
     * default; a default of 75 with an AT_MOST limit of 50 gives 50. Any other mode gives 0.
     */
    private int getMeasurement(int defaultSize, int measureSpec) {
        int measurement = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.EXACTLY:
                measurement = size;
                break;
            case MeasureSpec.AT_MOST:
                measurement = Math.min(defaultSize, size);
                break;
            case MeasureSpec.UNSPECIFIED:
                measurement = defaultSize;
                break;
            default:
        }
        return measurement;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;
        // Insets the bounds by dp_5 on each side so the stroke, centered on the oval edge, stays
        // inside the view; the oval is round only if the view is square.
        float borderOffset = getContext().getResources().getDimension(R.dimen.dp_5);
        mRectF = new RectF(borderOffset, borderOffset, mWidth - borderOffset, mHeight - borderOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background arcs are drawn first so the main arc paints over them; the sweep is end minus
        // start, so -90 and -91 give a sweep of -1.
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color._FFD705));
        if (mRectF != null) {
            canvas.drawArc(mRectF, startBg1Degrees, endBg1Degrees - startBg1Degrees, false, mPaint);
            canvas.drawArc(mRectF, startBg2Degrees, endBg2Degrees - startBg2Degrees, false, mPaint);
        }
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color._FEAE02));
        if (mRectF != null) {
            canvas.drawArc(mRectF, startDegrees, endDegrees - startDegrees, false, mPaint);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mAnimator == null) {
            // -90 is the top of the circle on an Android canvas; the end point is passed but the
            // evaluator never reads it.
            DegreesPoint startDegreesPoint = new DegreesPoint(-90, -91, -90, -91, -90, -91);
            DegreesPoint endDegreesPoint = new DegreesPoint(-90 + 721, -91 + 721, -90 + 721, -90 + 721, -90 + 721, -91 + 721);
            mAnimator = ValueAnimator.ofObject(new DegreesEvaluator(1500l), startDegreesPoint, endDegreesPoint);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(1500L);
            // Each repeat restarts phase one at -90; the last frame stands near 631, which is -89
            // plus two full turns, so the loop wraps with about a degree of jump.
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // This is the evaluator's shared point, copied at once into the view's fields.
                    DegreesPoint degreesPoint = (DegreesPoint) animation.getAnimatedValue();
                    setProgress(degreesPoint.startDegrees, degreesPoint.endDegrees, degreesPoint.startBg1Degrees, degreesPoint.endBg1Degrees,
                            degreesPoint.startBg2Degrees, degreesPoint.endBg2Degrees);
                }
            });
            mAnimator.start();
        } else {
            // Later calls reuse the same animator rather than building a new one.
            mAnimator.start();
        }
    }

    public void hide() {
        // Going GONE reaches onVisibilityChanged, which cancels a running animator.
        setVisibility(GONE);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also needs every ancestor visible, so hiding a parent stops the animation too; a
        // paused animator is resumed, otherwise start() is called.
        if (visibility == VISIBLE && isShown()) {
            if (mAnimator != null && mAnimator.isPaused()) {
                mAnimator.resume();
            } else if (mAnimator != null) {
                mAnimator.start();
            }
        } else {
            // Cancel leaves the last frame's angles in the fields, so a redraw shows that frame.
            if (mAnimator != null && mAnimator.isRunning()) {
                mAnimator.cancel();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops updates once the view leaves the window; the animator is kept, so a later show()
        // can start it again.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
