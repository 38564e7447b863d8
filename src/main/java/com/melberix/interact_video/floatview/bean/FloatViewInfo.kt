/*
 * Holds a view id and its bounding rectangle, and carries both through a Parcel as a long followed
 * by the RectF; the Parcel constructor must read them in that same order.
 */
package com.melberix.interact_video.floatview.bean

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class FloatViewInfo(var viewId: Long, var rectF: RectF) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FloatViewInfo> = object : Parcelable.Creator<FloatViewInfo> {
            override fun createFromParcel(source: Parcel): FloatViewInfo = FloatViewInfo(source)
            override fun newArray(size: Int): Array<FloatViewInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * If the parcel holds a null RectF, an empty RectF() is used instead, so rectF is never null
     * after reading.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readParcelable<RectF>(RectF::class.java.classLoader) ?: RectF()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(viewId)
        dest.writeParcelable(rectF, 0)
    }
}
