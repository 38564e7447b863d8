/*
 * Orders time nodes by their time string read as a float, so a null or non-numeric time throws.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.bean.TimeNodeBean
import kotlin.comparisons.compareValues

class TimeNodeTimeComparator : Comparator<TimeNodeBean>{
    override fun compare(a: TimeNodeBean, b: TimeNodeBean): Int =
        compareValues(a.time!!.toFloat(), b.time!!.toFloat())
}
