/*
 * Callback raised when a drag item is released, telling whether it was dropped inside its target.
 */
package com.melberix.interact_video.interact.listener

interface MyDragListener {
    /**
     * @param isContain true when the item lies wholly inside its drop area
     * @param dragItemsId id of the dragged item
     */
    fun onCompleted(isContain: Boolean, dragItemsId: String)
}
