/*
 * Emits the next page of at most 20 stored messages of one conversation, anchored on the first
 * message the conversation currently holds, then completes. Like the latest-message loader, it
 * marks the conversation read and posts a bus event with the chat id; a null or empty chat id, or
 * no conversation, emits null.
 */
package com.dorveria.handshake.feature.biggroupchat.bak

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef as MaskedBallAddedEvent
import rx.Observable
import rx.Subscriber

internal class LoadMessagesOnSubscribe(private val chatId: String?) : Observable.OnSubscribe<List<EMMessage>?> {
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        var messages: List<EMMessage>? = null
        if (!chatId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            EMClient.getInstance().chatManager().getConversation(chatId)?.let {
                var lastMessageId: String? = null
                it.allMessages?.let { temps ->
                    if (temps.isNotEmpty()) {
                        // Index 0 serves as the paging anchor; when the conversation holds no
                        // messages, the anchor stays null.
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
