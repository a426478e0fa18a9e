package com.dorveria.handshake.module.room.data.event

/**
 * Asks the voice room page pageId to post a RoomActionEvent with its topic and room.
 */
class RoomActionRequestEvent(private val pageId: Int) {
    fun getPageId(): Int = pageId
}
