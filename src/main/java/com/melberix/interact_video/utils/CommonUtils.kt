/*
 * Time helpers of the interactive video: config times are seconds as text, the player works in
 * milliseconds, and labels show "mm:ss".
 */
package com.melberix.interact_video.utils

import java.util.Locale
import kotlin.math.roundToLong

object CommonUtils {
    /**
     * Seconds as text, fractions allowed, to milliseconds: "12.5" gives 12500. Null, blank or
     * non-numeric text gives 0.
     */
    fun timeStringToLong(time: String?): Long {
        val seconds = time?.trim()?.toDoubleOrNull() ?: return 0L
        return (seconds * 1000).roundToLong()
    }

    /**
     * Milliseconds to "mm:ss", whole seconds cut off: 75999 gives "01:15". A negative time shows as
     * "00:00".
     */
    fun formatTime(ms: Long): String {
        val totalSeconds = if (ms < 0) 0 else ms / 1000
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60)
    }
}
