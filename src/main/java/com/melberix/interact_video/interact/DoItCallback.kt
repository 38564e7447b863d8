/*
 * Shared callback that ignores the time node it receives and returns Unit.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.bean.TimeNodeBean

object DoItCallback : Function1<TimeNodeBean?, Unit> {
    override fun invoke(node: TimeNodeBean?) {
    }
}
