/*
 * Open base class that gives subclasses a read-only conversation id fixed at construction.
 */
package com.dorveria.handshake.feature.maskedball.model.event

open class ConversationEventBase(
    val conversationId: String
)
