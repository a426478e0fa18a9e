package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The chat list changed on the server.
 */
class ChatListUpdatedEvent
