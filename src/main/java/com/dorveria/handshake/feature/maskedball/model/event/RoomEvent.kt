package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The room roomId got a new admin.
 */
class RoomEvent(val roomId: String?)
