/*
 * Shared click listener whose onClick does nothing with the clicked view.
 */
package com.melberix.interact_video.interact

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
