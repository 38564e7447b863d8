/*
 * Contract for a float item: buildView inflates its view, and buildChildInfo supplies the
 * rectangle that places it.
 */
package com.melberix.interact_video.floatview.component

import android.view.LayoutInflater
import android.view.View

import com.melberix.interact_video.floatview.bean.FloatViewInfo

interface IFloatView {

    fun buildView(inflater: LayoutInflater): View

    fun buildChildInfo(): FloatViewInfo
}
