/*
 * Holds the current playback position in an interactive video: the ids of the current story and
 * time node, their bean objects, progress in milliseconds and a total loop count.
 */
package com.melberix.interact_video.interact.bean

import com.melberix.interact_video.bean.StoryBean
import com.melberix.interact_video.bean.TimeNodeBean

/**
 * 节点信息详情
 */
data class CurrentNodeInfo(
    /**
     * 当前的剧情(session)
     */
    var storyId: String = "",
    /**
     * 当前的节点id
     */
    var timeNodeId: String = "",
    /**
     * 当前的剧情(session)信息
     */
    var storyBean: StoryBean? = null,
    /**
     * 当前的节点信息
     */
    var timeNode: TimeNodeBean? = null,
    /**
     * 当前的进度信息
     */
    var currentMills: Long = 0,
    /**
     * 总的循环次数
     */
    var loopTime: Long = 0
) {
    /**
     * Prints only storyId and timeNodeId with one space between them, leaving out the beans,
     * progress and loop count.
     */
    override fun toString(): String {
        return "$storyId $timeNodeId"
    }
}
