/*
 * Orders strings lexicographically, always returning exactly -1, 0 or 1.
 */
package com.melberix.interact_video.interact

class InteractVideoViewHelperStringComparator : Comparator<String>{
    override fun compare(a: String, b: String): Int = when {
        a < b -> -1
        a > b -> 1
        else -> 0
    }
}
