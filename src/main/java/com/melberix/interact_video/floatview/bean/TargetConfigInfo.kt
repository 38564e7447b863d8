/*
 * Describes one rectangle to highlight, with a show flag, an integer type and a corner size, and
 * carries it through a Parcel. writeToParcel and the Parcel constructor must keep the same order:
 * the RectF, then isShow, type and mCornerSize.
 */
package com.melberix.interact_video.floatview.bean

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.melberix.interact_video.floatview.consts.FloatViewConst.TYPE_RECT

import kotlin.jvm.JvmField

data class TargetConfigInfo(var rect: RectF,
                            var isShow: Boolean = true,
                            var type: Int = TYPE_RECT,
                            var mCornerSize: Int = 0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TargetConfigInfo> = object : Parcelable.Creator<TargetConfigInfo> {
            override fun createFromParcel(source: Parcel): TargetConfigInfo =
                    TargetConfigInfo(source)

            override fun newArray(size: Int): Array<TargetConfigInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * A null RectF becomes an empty one, and isShow comes back true only when the stored int is
     * exactly 1.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<RectF>(RectF::class.java.classLoader) ?: RectF(),
            1 == source.readInt(),
            source.readInt(),
            source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(rect, 0)
        dest.writeInt(if (isShow) 1 else 0)
        dest.writeInt(type)
        dest.writeInt(mCornerSize)
    }
}
