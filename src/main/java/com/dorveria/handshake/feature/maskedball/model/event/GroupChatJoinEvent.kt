package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A group chat was joined.
 */
class GroupChatJoinEvent
