/*
 * One step of the play path: a story, and the segment node inside it, or an empty sectionId for
 * the story's start. Stored by Hawk inside PlayHistoryData and CacheData.
 */
package com.melberix.interact_video.interact.bean

data class HistoryNode(
    var storyId: String?,
    var sectionId: String?
)
