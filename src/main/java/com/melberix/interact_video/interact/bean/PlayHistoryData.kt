/*
 * The play history of one user, kept by Hawk under the user id: the steps taken, the last of which
 * is the current one, and the position to resume at.
 */
package com.melberix.interact_video.interact.bean

class PlayHistoryData {
    var userId: String = ""
    var segmentIds: MutableList<HistoryNode>? = null
    var currentTime: Long = 0L

    /**
     * Last step before the history was cleared, for statistics asked for after the end.
     */
    var cacheLastHistoryNode: HistoryNode? = null
        private set

    /**
     * Empties the steps and keeps the last one; clearing an empty history keeps the earlier one.
     */
    fun clearData() {
        segmentIds?.lastOrNull()?.let { cacheLastHistoryNode = it }
        segmentIds?.clear()
    }
}
