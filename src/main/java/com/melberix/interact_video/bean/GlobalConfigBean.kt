/*
 * Serializable global settings: a CDN URL, an optional integer size and an optional duration
 * string.
 */
package com.melberix.interact_video.bean

import java.io.Serializable

data class GlobalConfigBean(
    val cdnUrl: String = "",
    val size: GlobalSizeBean?,
    val duration: String? = ""
) : Serializable {
    data class GlobalSizeBean(val width: Int, val height: Int) : Serializable
}
