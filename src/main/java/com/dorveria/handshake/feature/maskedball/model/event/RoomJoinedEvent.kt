package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The room of the chat state page fragmentKey was joined.
 */
class RoomJoinedEvent(val fragmentKey: Int)
