/*
 * Returns its string argument unchanged, usable wherever a function value is expected.
 */
package com.melberix.interact_video.interact

internal object CheckDragItemsSortedStrSelector : Function1<String, String> {
    override fun invoke(it: String): String = it
}
