/*
 * Describes a video story with its file name, time nodes, skip and seek flags and optional next
 * target.
 */
package com.melberix.interact_video.bean

import java.io.Serializable

data class StoryBean(
    var id: String = "",
    var name: String = "",
    var vidFilename: String = "",
    var timeNodes: MutableList<TimeNodeBean>?,
    var allowSkip: Boolean = false,
    var allowChangeProgress: Boolean = false,
    var next: NextStory?

) : Serializable {
    /**
     * Target given by story id and segment node id.
     */
    data class NextStory(
        var storyId: String = "",
        var segmentNodeId: String = ""
    ) : Serializable
}
