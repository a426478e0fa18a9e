package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The chat list should be loaded again.
 */
class ChatListRefreshEvent
