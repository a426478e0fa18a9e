package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The state of the room roomId changed.
 */
class RoomStateChangedEvent(private val roomId: String?) {
    fun getRoomId(): String? = roomId
}
