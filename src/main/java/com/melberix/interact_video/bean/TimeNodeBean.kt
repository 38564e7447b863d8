/*
 * A time node marks a point in a story, linked back by parentStoryId, with a type string, an
 * optional interaction and an optional next target.
 */
package com.melberix.interact_video.bean

import java.io.Serializable

data class TimeNodeBean(
    var id: String,
    var type: String,
    var name: String = "",
    var parentStoryId: String,
    var time: String,
    var allowSkip: Boolean,
    var interact: CommonInteractNodeBean?,
    var allowChangeProgress: Boolean = false,
    var next: StoryBean.NextStory?
) : Serializable {
    /**
     * Known values for the type strings, covering interaction kinds and node kinds; the private
     * setters let outside code read them but not reassign them.
     */
    companion object {
        var interactTypeSimpleSelect = "simple-select"
            private set
        var interactTypeDragNDrop = "drag-n-drop"
            private set
        var interactTypeBranchStory = "branch-story"
            private set
        var interactTypeComplexSelect = "complex-select"
            private set
        var interactTypeAutoPause = "auto-pause"
            private set
        var timeNodeTypeSegment = "segment"
            private set
        var timeNodeTypeInteract = "interact"
            private set
    }
}
