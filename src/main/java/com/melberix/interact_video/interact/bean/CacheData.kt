/*
 * The story/section pairs a viewer has reached, each kept once; the owner gets it through
 * onVideoProgressCacheChanged and can hand it back to setData.
 */
package com.melberix.interact_video.interact.bean

class CacheData(var version: Int) {
    var sectionIds: MutableList<HistoryNode>? = null

    /**
     * A story id is unlocked when its start was reached, a segment node id when that segment was.
     */
    fun isUnlock(id: String): Boolean {
        return sectionIds?.any {
            if (it.sectionId.isNullOrEmpty()) it.storyId == id else it.sectionId == id
        } == true
    }
}
