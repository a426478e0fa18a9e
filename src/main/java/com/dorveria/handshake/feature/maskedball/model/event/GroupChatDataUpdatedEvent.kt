package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The group chat data changed.
 */
class GroupChatDataUpdatedEvent
