/*
 * Holds a single read-only conversation id that is supplied at construction.
 */
package com.dorveria.handshake.feature.maskedball.model.event

class ConversationRef(
    val conversationId: String
)
