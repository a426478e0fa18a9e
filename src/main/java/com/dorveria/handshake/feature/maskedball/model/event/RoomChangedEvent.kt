package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The room shown on page pageId changed.
 */
class RoomChangedEvent(val pageId: Int)
