package com.melberix.interact_video.interact.bean

/**
 * Holds one statistics record for an interactive view. All timing and length fields are kept as
 * strings, and isLast is a flag.
 */
data class InteractViewStatisticData(
        var sectionId: String = "",
        var storyName: String = "",
        var courseLength: String = "",
        var sectionTime: String = "",
        var playTime: String = "",
        var isLast: Boolean = false
) {
        /**
         * Lists every field by name in the same form that a data class generates on its own.
         */
        override fun toString(): String {
                return "InteractViewStatisticData(sectionId=$sectionId, storyName=$storyName, courseLength=$courseLength, sectionTime=$sectionTime, playTime=$playTime, isLast=$isLast)"
        }
}
