/*
 * Draws a dimming overlay across the screen, cuts transparent holes over target regions, and
 * places child views at fixed rectangles. The overlay is painted into an offscreen bitmap sized to
 * the real display. onDraw fills that bitmap with the overlay color, clears a circle or rounded
 * rectangle for each shown target, then blits it. onMeasure records height changes, and the next
 * onDraw shifts the targets by that amount. The bitmap is recycled on detach.
 */
package com.melberix.interact_video.floatview.component

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.ViewGroup
import android.view.WindowManager

import com.melberix.interact_video.floatview.bean.FloatViewInfo
import com.melberix.interact_video.floatview.bean.TargetConfigInfo
import com.melberix.interact_video.floatview.consts.FloatViewConst.TYPE_CIRCLE

@SuppressLint("ViewConstructor")
class FloatViewGroup(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val mChildInfos: List<FloatViewInfo>,
    overlayColor: Int,
    private val mTargetConfigInfos: List<TargetConfigInfo>
) : ViewGroup(context, attrs, defStyleAttr) {

    private var mInitHeight = 0 //初始高度
    /**
     * Pending vertical shift, equal to the new height minus mInitHeight. For example, a height
     * change from 2000 to 1880 gives -120; onDraw applies it and resets it to 0.
     */
    private var mChangedHeight = 0 //虚拟键出现与隐藏时
    /**
     * Makes sure that only the first onMeasure records the baseline height.
     */
    private var mFirstFlag = true

    private val mOverlayRect: RectF by lazy {
        RectF()
    }
    private val mOverlayPaint: Paint by lazy {
        Paint()
    }
    private val mEraserPaint: Paint by lazy {
        Paint()
    }
    /**
     * Draws into mEraserBitmap, the offscreen layer where the overlay is painted and the holes are
     * cleared.
     */
    private val mEraserCanvas: Canvas
    private val mEraserBitmap: Bitmap

    init {
        //使onDraw()方法可用
        setWillNotDraw(false)
        //获取屏幕宽高
        val wm =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        // getRealMetrics includes system decoration areas, so the bitmap covers the whole physical
        // display.
        wm.defaultDisplay.getRealMetrics(metrics)
        val width = metrics.widthPixels
        val height = metrics.heightPixels

        /*
         * Paint的一些属性
         * */
        mOverlayRect.set(0f, 0f, width.toFloat(), height.toFloat())
        // ARGB_8888 keeps an alpha channel, so cleared pixels become truly transparent.
        mEraserBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mEraserCanvas = Canvas(mEraserBitmap)
        // overlayColor is resolved as a color resource id, not used as a raw ARGB value.
        mOverlayPaint.color = resources.getColor(overlayColor)
        mEraserPaint.color = Color.WHITE
        // CLEAR makes every pixel the eraser covers fully transparent, which is what cuts the
        // holes.
        mEraserPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        mEraserPaint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (mFirstFlag) {
            mInitHeight = height
            mFirstFlag = false
        }
        mChangedHeight = when {
            mInitHeight > height -> { //表示有虚拟键出现
                height - mInitHeight
            }
            mInitHeight < height -> { //表示虚拟键被隐藏
                height - mInitHeight
            }
            else -> {
                0
            }
        }
        setMeasuredDimension(width, height)
        mOverlayRect.set(0f, 0f, width.toFloat(), height.toFloat())
        val childCount = childCount
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (view != null) {
                // Children get the parent's specs here, but onLayout then positions them by their
                // own rectangles.
                measureChild(view, widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children are matched to mChildInfos by index, so the list needs at least as many
            // entries as there are children.
            val layoutInfo = mChildInfos[i]
            child.layout(
                layoutInfo.rectF.left.toInt(),
                layoutInfo.rectF.top.toInt(),
                layoutInfo.rectF.right.toInt(),
                layoutInfo.rectF.bottom.toInt()
            )
        }
    }

    /**
     * onDraw runs before this method, so children appear on top of the overlay. An exception stops
     * the remaining children from drawing, and it is only printed.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        val time = drawingTime
        try {
            val childCount = childCount
            for (i in 0 until childCount) {
                drawChild(canvas, getChildAt(i), time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        /*修正虚拟键出现与隐藏时的Rect*/
        if (mChangedHeight != 0) {
            for (targetInfo in mTargetConfigInfos) {
                targetInfo.rect.offset(0f, mChangedHeight.toFloat())
            }
            mInitHeight += mChangedHeight
            mChangedHeight = 0
        }
        // Clears the holes from the previous frame before the overlay is repainted.
        mEraserBitmap.eraseColor(Color.TRANSPARENT) //先清除画布上的
        mEraserCanvas.drawColor(mOverlayPaint.color)
        for (targetInfo in mTargetConfigInfos) {
            if (targetInfo.isShow) {
                if (targetInfo.type != TYPE_CIRCLE) {
                    mEraserCanvas.drawRoundRect(
                        targetInfo.rect, targetInfo.mCornerSize.toFloat(),
                        targetInfo.mCornerSize.toFloat(), mEraserPaint
                    )
                } else {
                    // The radius is half the width, so a tall rectangle gets a circle sized to its
                    // width and centred on it.
                    mEraserCanvas.drawCircle(
                        targetInfo.rect.centerX(), targetInfo.rect
                            .centerY(), (targetInfo.rect.width() / 2), mEraserPaint
                    )
                }
            }
        }
        // The overlay rectangle's origin is always 0,0, so the bitmap is drawn from the view's
        // top-left corner.
        canvas?.drawBitmap(mEraserBitmap, mOverlayRect.left, mOverlayRect.top, null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            //清除view的焦点
            this.clearFocus()
            //清除用来绘制阴影的画布
            mEraserCanvas.setBitmap(null)
            // The guard keeps a repeated detach from recycling the same bitmap twice.
            if (!mEraserBitmap.isRecycled) {
                mEraserBitmap.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
