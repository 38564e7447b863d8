/*
 * Serializable event size whose width and height are stored as strings.
 */
package com.melberix.interact_video.bean

import java.io.Serializable

data class EventSizeBean(var width: String, var height: String) : Serializable
