package com.melberix.interact_video.floatview.bean

import android.view.animation.Animation

import androidx.annotation.IdRes

import com.melberix.interact_video.floatview.component.IFloatView

/**
 *  @description:悬浮窗所需要的信息
 */
data class ConfigInfo(
        var mOutsideTouchable: Boolean = false,  //浮层是否接受点击事件
        var mAutoDismiss: Boolean = true,  //浮层是否点击背景自动消失
        @IdRes var overlayColorId: Int,  //浮层的背景透明色，需要传id
        var mIFloatViews: ArrayList<IFloatView>,   //浮层view的实现类
        var mEnterAnimation: Animation? = null,  //浮层的入场动画
        var mExitAnimation: Animation? = null,  //浮层的出场动画
        var targetInfos: ArrayList<TargetConfigInfo>) //浮层中需要突出显示的目标view
