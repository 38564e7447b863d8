/*
 * Serializable event position whose x and y coordinates are stored as strings.
 */
package com.melberix.interact_video.bean

import java.io.Serializable

data class EventPosBean(var x: String, var y: String) : Serializable
