/*
 * Describes one interactive node: its type, placement, answer options with their next stories,
 * correct groups, drag items, loop count and feedback sounds. Every nested bean is Serializable,
 * so the whole node serializes as one object.
 */
package com.melberix.interact_video.bean

import java.io.Serializable

/**
 * pos, size, selections, correctGroups and dragItems lack defaults, so callers must pass them,
 * even as null; equals compares correctGroups by reference.
 */
data class CommonInteractNodeBean(

    var type: String = "", // 交互类型
    var id: String = "", // 交互标记id
    var pos: EventPosBean?,
    var size: EventSizeBean?,

    var selections: List<SelectionBean>?, // Selection的配置
    var correctSelectId: String? = "",
    var allowChangeProgress: Boolean = false,

    var correctGroups: Array<Array<String>>?,

    var dragItems: List<DragItem>?,
    var loopTime: String? = "1", // 循环播放次数
    var correctSoundFilename: String? = "", // 回答正确的语音文件名
    var wrongSoundFilename: String? = "" // 回答错误的语音文件名
) : Serializable {

    data class SelectionBean(
        var id: String = "",
        var pos: EventPosBean?,
        var size: EventSizeBean?,
        var next: StoryBean.NextStory?
    ) : Serializable

    data class PointBean(
        var id: String = "",
        var imgFilename: String = "", // 点上图片
        var targetEndPointId: String = "", // 目标终点
        var pos: EventPosBean?,
        var size: EventSizeBean?
    ) : Serializable

    data class DragItem(
        var id: String = "",
        var imgFilename: String = "", // 点上图片
        var startPos: EventPosBean?,
        var endPos: EventPosBean?,
        var size: EventSizeBean?
    ) : Serializable
}
