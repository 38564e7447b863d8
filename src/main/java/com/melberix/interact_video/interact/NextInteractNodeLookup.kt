/*
 * Maps an index to the story's time node at that position; it yields null when the story has no
 * nodes and throws for an out-of-range index.
 */
package com.melberix.interact_video.interact

import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean

internal class NextInteractNodeLookup(
    private val story: StoryBean,
) : Function1<Int, TimeNodeBean?> {
    override fun invoke(index: Int): TimeNodeBean? = story.timeNodes?.get(index)
}
