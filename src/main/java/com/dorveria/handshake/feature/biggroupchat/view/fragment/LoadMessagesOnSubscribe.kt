/*
 * Loads up to 20 stored messages of one Hyphenate conversation on whatever thread subscribes. It
 * then marks the conversation read and posts a ConversationRef on RxBus. Unless a call throws, it
 * emits one value and completes: the list, or null when the chat id is null or empty or no
 * conversation exists.
 */
package com.dorveria.handshake.feature.biggroupchat.view.fragment

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.maskedball.model.event.ConversationRef
import rx.Observable
import rx.Subscriber

internal class LoadMessagesOnSubscribe(
    private val chatId: String?
) : Observable.OnSubscribe<List<EMMessage>?> {
    override fun call(subscriber: Subscriber<in List<EMMessage>?>) {
        var messages: List<EMMessage>? = null
        if (!chatId.isNullOrEmpty()) {
            EMClient.getInstance().chatManager().loadAllConversations()
            val conversation = EMClient.getInstance().chatManager().getConversation(chatId)
            if (conversation != null) {
                val allMsgList = conversation.allMessages
                var startId: String? = null
                // The id of the first message already in memory is the start point; a null or
                // empty list passes null instead.
                if (allMsgList != null && allMsgList.isNotEmpty()) {
                    startId = allMsgList[0].msgId
                }
                messages = conversation.loadMoreMsgFromDB(startId, 20)
                // Marking read happens only when a conversation exists, and before listeners hear
                // about it through RxBus.
                conversation.markAllMessagesAsRead()
                RxBus.post(ConversationRef(chatId))
            }
        }
        subscriber.onNext(messages)
        subscriber.onCompleted()
    }
}
