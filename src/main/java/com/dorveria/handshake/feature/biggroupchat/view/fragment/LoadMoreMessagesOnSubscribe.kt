/*
 * Fetches up to 20 more stored messages for a Hyphenate conversation, then marks it read and
 * announces it with a ConversationRef on RxBus. Unless a call throws, one value is emitted before
 * completion: the loaded list, or null for a null or empty chat id or a missing conversation.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import rx.Observable
import rx.Subscriber

internal class LoadMoreMessagesOnSubscribe(
    private val chatId: String?
) : Observable.OnSubscribe<List<EMMessage>?> {
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        var messages: List<EMMessage>? = null
        if (!chatId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            if (conversation != null) {
                // Unlike LoadMessagesOnSubscribe, the start message id is the oldest message
                // already in memory, so up to 20 older messages load before it.
                messages = conversation.loadMoreMsgFromDB(conversation.allMessages.firstOrNull()?.msgId, 20)
                // Every message in the conversation is marked read, not only the ones loaded here.
                conversation.markAllMessagesAsRead()
                RxBus.post(ConversationRef(chatId))
            }
        }
        subscriber.onNext(messages)
        subscriber.onCompleted()
    }
}
