/*
 * Describes a whole interactive video timeline: its stories, format version, optional current
 * story and node ids, and maps of video, image and audio GlobalConfigBean entries keyed by string.
 * isNormal accepts the timeline only when at least one story is present. A null story list counts
 * as zero.
 */
package com.melberix.interact_video.interact.bean

import com.melberix.interact_video.bean.GlobalConfigBean
import com.melberix.interact_video.bean.StoryBean
import java.io.Serializable

/**
 * Every property is internal, so code outside the module reads the version only through
 * getVersion. Because the class implements Serializable, Java serialization of an instance also
 * needs every held story and config bean to be serializable.
 */
data class InteractConfig(
        internal var stories: List<StoryBean>?,//所有剧情
        internal var version: Int = INTERACT_VIDEO_VERSION,//版本号
        internal var currentStoryId: String = "",//当前剧情id(老版本接口，可不填)
        internal var currentTimeNodeId: String = "",//当前节点id(老版本接口，可不填)
        internal var videos: Map<String, GlobalConfigBean>?,
        internal var images: Map<String, GlobalConfigBean>?,
        internal var audios: Map<String, GlobalConfigBean>?
) : Serializable {

        companion object {
                const val INTERACT_VIDEO_VERSION = 1
        }

        /**
         * 版本号
         */
        fun getVersion(): Int {
                return version
        }

        /**
         * 是否是正常的能用的视频
         */
        fun isNormal(): Boolean {
                //剧情数量不大于0，代表这条时间轴无法使用
                return (stories?.size?:0) >= 1
        }

}
