package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The room data changed.
 */
class RoomDataChangedEvent
