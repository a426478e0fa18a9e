/*
 * Loads a conversation's messages through the Hyphenate chat manager as RxJava 1 observables,
 * whose work runs on the IO scheduler once subscribed. Each load calls loadAllConversations and
 * takes the conversation's in-memory messages. When there are fewer than 50, it prepends older
 * messages read from the database before the earliest one. The list overload of
 * loadChatMessagesFrom picks the messages that precede a given id, and the observable overload
 * uses it.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import rx.Observable
import rx.schedulers.Schedulers

fun loadChatMessages(
    chatId: String,
    loadMore: Boolean,
): Observable<List<EMMessage>?> {
    return Observable.just(chatId)
        .map<List<EMMessage>?> {
            EMClient.getInstance().chatManager()
                .run {
                    // A missing conversation skips the let block, so the observable emits null,
                    // while an empty conversation emits an empty list.
                    loadAllConversations()
                    getConversation(chatId)
                }?.let { conversation ->
                    val totalMessageList = mutableListOf<EMMessage>()
                    val allMessages = conversation.allMessages
                    if (allMessages.isNullOrEmpty()) {
                        return@map totalMessageList
                    }
                    totalMessageList.addAll(allMessages)
                    // Fill up to a page of 50 with older messages from the database.
                    if (loadMore && allMessages.size < 50) {
                        // Older messages are read before the earliest held message, so 30 in
                        // memory requests 20 more, for at most 50.
                        val msgId = totalMessageList.first().msgId
                        val loadMoreCount = 50 - allMessages.size
                        val list =
                            conversation.loadMoreMsgFromDB(msgId, loadMoreCount)
                        if (!list.isNullOrEmpty()) {
                            totalMessageList.addAll(0, list)
                        }
                    }
                    totalMessageList
                }
        }
        .subscribeOn(Schedulers.io())
}

// Messages that precede the one with [msgId], or null if there are none.
fun loadChatMessagesFrom(
    messageList: List<EMMessage>,
    msgId: String,
): List<EMMessage>? {
    val startIndex = messageList.indexOfFirst { it.msgId == msgId }
    // indexOfFirst gives -1 when the id is absent and 0 when it comes first, and both cases return
    // null rather than an empty list.
    if (startIndex < 1) {
        return null
    }
    return messageList.subList(0, startIndex)
}

fun loadChatMessagesFrom(
    chatId: String,
    msgId: String,
): Observable<List<EMMessage>?> {
    return Observable.just(chatId)
        .map<List<EMMessage>?> k@{
            // Empty arguments, a missing conversation or one with no in-memory messages all emit
            // null, and no database read happens in those cases.
            if (chatId.isEmpty() || msgId.isEmpty()) {
                return@k null
            }
            EMClient.getInstance().chatManager()
                .run {
                    loadAllConversations()
                    getConversation(chatId)
                }?.let { conversation ->
                    val allMessages = conversation.allMessages
                    if (allMessages.isNullOrEmpty()) {
                        return@k null
                    }
                    val totalMessageList = mutableListOf<EMMessage>()
                    loadChatMessagesFrom(allMessages, msgId)?.let {
                        if (it.isNotEmpty()) {
                            totalMessageList.addAll(it)
                        }
                    }
                    if (totalMessageList.size < 50) {
                        // With no earlier in-memory messages, the read starts before msgId itself,
                        // so 10 preceding messages request 40 older than the earliest of them.
                        val messageId = totalMessageList.firstOrNull()?.msgId ?: msgId
                        val loadMoreCount = 50 - totalMessageList.size
                        val list = conversation.loadMoreMsgFromDB(messageId, loadMoreCount)
                        if (!list.isNullOrEmpty()) {
                            totalMessageList.addAll(0, list)
                        }
                    }
                    totalMessageList
                }
        }
        .subscribeOn(Schedulers.io())
}
