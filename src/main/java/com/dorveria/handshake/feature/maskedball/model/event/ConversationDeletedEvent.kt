package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A conversation was deleted.
 */
class ConversationDeletedEvent
