package com.dorveria.handshake.feature.biggroupchat.bak

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.rx.bus.EventBus
import com.dorveria.handshake.feature.maskedball.model.event.MaskedBallAddedEvent
import m.e_2
import m.k_2

/**
 * Loads up to 20 messages starting from the first one in memory, marks the conversation read and
 * posts MaskedBallAddedEvent. Emits null with no chat id or conversation.
 */
internal class LoadMessagesOnSubscribe(private val chatId: String?) : e_2.a<List<EMMessage>?> {
    override fun call(subscriber: k_2<in List<EMMessage>?>) {
        var messages: List<EMMessage>? = null
        if (!chatId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            EMClient.getInstance().chatManager().getConversation(chatId)?.let {
                // Stays null for an empty conversation, the same argument
                // LoadLatestMessagesOnSubscribe passes.
                var lastMessageId: String? = null
                it.allMessages?.let { temps ->
                    if (temps.isNotEmpty()) {
                        lastMessageId = temps[0].msgId
                    }
                }
                messages = it.loadMoreMsgFromDB(lastMessageId, 20)
                it.markAllMessagesAsRead()
                EventBus.post(MaskedBallAddedEvent(chatId))
            }
        }
        subscriber.onNext(messages)
        subscriber.onCompleted()
    }
}
