/*
 * Edge values of the time conversions the timeline and its labels rest on.
 */
package com.melberix.interact_video.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class CommonUtilsTest {
    @Test
    fun secondsTextBecomesMillisecondsAndBlankIsZero() {
        // "12.5" gives 12500, so the text is seconds with a fraction. Padding is trimmed, and
        // blank, null or non-numeric text all give 0 instead of throwing.
        val cases = mapOf("12.5" to 12500L, "2.3" to 2300L, " 1 " to 1000L, "0" to 0L, "" to 0L, "  " to 0L, null to 0L, "x" to 0L)
        cases.forEach { (text, ms) -> assertEquals("$text", ms, CommonUtils.timeStringToLong(text)) }
    }

    @Test
    fun millisecondsShowAsMinutesAndSeconds() {
        // Partial seconds are dropped (999 shows 00:00) and minutes never roll into hours (3600000
        // shows 60:00). Negative times show as 00:00.
        val cases = mapOf(0L to "00:00", 999L to "00:00", 1000L to "00:01", 59999L to "00:59", 60000L to "01:00", 3600000L to "60:00", -1500L to "00:00")
        cases.forEach { (ms, text) -> assertEquals(text, CommonUtils.formatTime(ms)) }
    }
}
