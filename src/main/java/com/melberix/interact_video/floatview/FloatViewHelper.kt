/*
 * Shows and removes a full-screen layer built from a ConfigInfo. show() builds a FloatViewGroup
 * from the config's float views and targets and attaches it to the given ViewGroup or the window's
 * decor view. It reports onShow to the listener either at once or when the enter animation ends.
 * dismiss() detaches the group, optionally after the exit animation, reports onDismiss, then
 * clears the config, listener and group, so one helper serves a single show-dismiss cycle.
 */
package com.melberix.interact_video.floatview

import android.annotation.SuppressLint
import android.app.Activity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import com.melberix.interact_video.floatview.bean.ConfigInfo
import com.melberix.interact_video.floatview.component.FloatViewGroup
import com.melberix.interact_video.floatview.listener.VisibleListener

class FloatViewHelper : View.OnKeyListener, View.OnTouchListener {

    internal var mConfigInfo: ConfigInfo? = null

    private var mFloatViewGroup: FloatViewGroup? = null

    internal var mVisibleListener: VisibleListener? = null

    /* 显示浮层
     * overlay:扩展功能 可以依赖其他View显示,默认是decorView
     */

    fun show(activity: Activity, overlay: ViewGroup? = null) {
        // Does nothing when the config is null, which is the case after a dismiss has run
        // onDestroy.
        mConfigInfo?.let {
            mFloatViewGroup = onCreateView(activity)
            val vp: ViewGroup = overlay ?: activity.window.decorView as ViewGroup

            vp.addView(mFloatViewGroup)
            // setAnimationListener replaces any listener already on this Animation, so only this
            // helper's onShow fires when it ends.
            if (it.mEnterAnimation != null) {
                it.mEnterAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        mVisibleListener?.onShow()
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                    }
                })
                mFloatViewGroup!!.startAnimation(mConfigInfo!!.mEnterAnimation)
            } else {
                mVisibleListener?.onShow()
            }
        }
    }

    fun dismiss() {
        mFloatViewGroup?.let {
            mConfigInfo?.let {
                // Takes whatever parent show() attached the group to, so the overlay argument does
                // not need to be kept.
                val vp: ViewGroup = mFloatViewGroup?.parent as ViewGroup
                var exitAnimation: Animation? = mConfigInfo?.mExitAnimation
                if (exitAnimation != null) {
                    exitAnimation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            vp.removeView(mFloatViewGroup)
                            mVisibleListener?.onDismiss()
                            // Cleanup runs last so the listener is still set when onDismiss is
                            // called.
                            onDestroy()
                        }

                        override fun onAnimationRepeat(animation: Animation) {
                        }
                    })
                    mFloatViewGroup!!.startAnimation(mConfigInfo!!.mExitAnimation)
                } else {
                    vp.removeView(mFloatViewGroup)
                    mVisibleListener?.onDismiss()
                    onDestroy()
                }
            }
        }

    }

    /**
     * Drops every reference, so later show, dismiss, touch or key calls find null state and do
     * nothing.
     */
    private fun onDestroy() {
        mConfigInfo = null
        mVisibleListener = null
        mFloatViewGroup?.removeAllViews()
        mFloatViewGroup = null
    }


    @SuppressLint("ClickableViewAccessibility")
    private fun onCreateView(activity: Activity): FloatViewGroup {
        return mConfigInfo!!.let {
            // Each IFloatView supplies layout info for the group here and, further down, its own
            // inflated view, both in list order.
            val mChildFloatViewInfos = it.mIFloatViews.map { iFloatView -> iFloatView.buildChildInfo() }
            var floatViewGroup = FloatViewGroup(
                activity, null, 0, mChildFloatViewInfos,
                it.overlayColorId, it.targetInfos
            )
            floatViewGroup.setOnKeyListener(this)
            floatViewGroup.isEnabled = true
            floatViewGroup.isClickable = true
            // When outside touches are allowed, the group is not clickable and gets no touch
            // listener, so it does not claim touches itself; otherwise onTouch handles them.
            if (mConfigInfo!!.mOutsideTouchable) {
                floatViewGroup.isClickable = false
            } else {
                floatViewGroup.setOnTouchListener(this)
            }

            it.mIFloatViews.forEach { iFloatView ->
                floatViewGroup.addView(iFloatView.buildView(activity.layoutInflater))
            }
            floatViewGroup
        }
    }

    /**
     * Returns true for every event, consuming each touch the group receives; only the finger-up of
     * a gesture triggers dismiss, and only when auto-dismiss is on.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            mConfigInfo?.let {
                if (it.mAutoDismiss) dismiss()
            }

        }
        return true
    }

    /**
     * Consumes only the back key's ACTION_UP, and only when auto-dismiss is on; ACTION_DOWN and
     * all other keys return false so normal handling continues.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_UP) {
                mConfigInfo?.let {
                    if (it.mAutoDismiss) {
                        dismiss()
                        return true
                    }
                }

            }
        }
        return false
    }
}
