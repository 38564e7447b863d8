/*
 * Orders strings lexicographically, giving only -1, 0 or 1.
 */
package com.melberix.interact_video.interact

class CheckDragItemsStringComparator : Comparator<String>{
    override fun compare(a: String, b: String): Int = when {
        a < b -> -1
        a > b -> 1
        else -> 0
    }
}
