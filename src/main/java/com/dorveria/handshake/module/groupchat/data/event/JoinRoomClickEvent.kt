package com.dorveria.handshake.module.groupchat.data.event

/**
 * The join button of the voice room page pageId was tapped; a listener joins the room.
 */
class JoinRoomClickEvent(private val pageId: Int) {
    fun getPageId(): Int = pageId
}
