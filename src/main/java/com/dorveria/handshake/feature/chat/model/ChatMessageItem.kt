/*
 * Wraps an EMMessage as a conversation event keyed by that message's conversation id.
 */
package com.dorveria.handshake.feature.chat.model

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.feature.maskedball.model.event.ConversationEventBase

class ChatMessageItem(val message: EMMessage) : ConversationEventBase(message.conversationId())
