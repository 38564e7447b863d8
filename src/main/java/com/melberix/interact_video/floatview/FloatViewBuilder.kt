/*
 * Collects overlay settings into one ConfigInfo and hands it to a FloatViewHelper. The config
 * starts with a dark gray overlay color and empty target and float-view lists. Each fluent setter
 * edits the config and returns the builder for chaining. After build() runs, every setter is a
 * no-op, but the helper holds this same ConfigInfo object rather than a copy, so repeated builds
 * share it.
 */
package com.melberix.interact_video.floatview

import android.annotation.SuppressLint
import android.view.animation.Animation
import androidx.annotation.IdRes
import com.melberix.interact_video.floatview.bean.ConfigInfo
import com.melberix.interact_video.floatview.bean.TargetConfigInfo
import com.melberix.interact_video.floatview.component.IFloatView
import com.melberix.interact_video.floatview.listener.VisibleListener

/**
 *Build Model
 */

@SuppressLint("ResourceType")
class FloatViewBuilder {
    /**
     * Created lazily once and handed by reference to every helper returned from build().
     */
    private val mConfigInfo by lazy {
        ConfigInfo(
            overlayColorId = android.R.color.darker_gray,
            targetInfos = ArrayList(),
            mIFloatViews = ArrayList()
        )
    }

    /**
     * Read into the helper only at build time, so assigning it afterwards does not reach helpers
     * already built.
     */
    var mVisibleListener: VisibleListener? = null
    private var hasBuild = false

    fun build(): FloatViewHelper {
        hasBuild = true
        val mFloatViewHelper = FloatViewHelper()
        mFloatViewHelper.mConfigInfo = mConfigInfo
        mFloatViewHelper.mVisibleListener = this.mVisibleListener
        return mFloatViewHelper
    }

    fun setOutsideTouchEnable(enable: Boolean): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.mOutsideTouchable = enable
        return this
    }

    fun setAutoDismissEnable(enable: Boolean): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.mAutoDismiss = enable
        return this
    }

    fun setOverlayColorId(@IdRes overlayColorId: Int): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.overlayColorId = overlayColorId
        return this
    }

    fun setEnterAnimation(mEnterAnimation: Animation): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.mEnterAnimation = mEnterAnimation
        return this
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that ArrayList still
     * show up in the config, even after build().
     */
    fun setTargetConfigInfo(targetInfos: ArrayList<TargetConfigInfo>): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.targetInfos = targetInfos
        return this
    }

    /**
     * Appends to the current list, which may be the caller's own list from setTargetConfigInfo;
     * duplicates are not filtered.
     */
    fun addAllTargetConfigInfo(targetInfos: List<TargetConfigInfo>): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.targetInfos.addAll(targetInfos)
        return this
    }


    fun addTargetConfigInfo(targetInfo: TargetConfigInfo): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.targetInfos.add(targetInfo)
        return this
    }


    fun addFloatView(mIFloatView: IFloatView): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.mIFloatViews.add(mIFloatView)
        return this
    }

    fun addAllFloatView(mIFloatViews: List<IFloatView>): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.mIFloatViews.addAll(mIFloatViews)
        return this
    }

    /**
     * Empties only the float views; the targets and the other settings stay as they are.
     */
    fun clearFloatView(): FloatViewBuilder {
        if (hasBuild) return this
        mConfigInfo.mIFloatViews.clear()
        return this
    }

}
