/*
 * Builds the chat list from one page of ChatRelation records from ChatApi. Each relation with a
 * chat id becomes a ChatSummary, which is then filled with its last message, time and unread count
 * from local Hyphenate conversations. fetchChatListPage pairs the summaries with the raw
 * relations, and fetchChatNotice wraps that result in a ChatListResult.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.hyphenate.chat.EMClient
import com.dorveria.handshake.feature.customerservice.controller.HXAccountHelper
import com.dorveria.handshake.feature.maskedball.model.ChatSummary
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.model4.ChatRelation
import rx.Observable
import rx.schedulers.Schedulers

private fun requestChatList(page: Int, pageSize: Int): Observable<List<ChatRelation>> {
    return RetrofitClient.getInstance().create(ChatApi::class.java)
        .getChatList(null, page, pageSize)
        .subscribeOn(Schedulers.io())
}

fun fetchChatListPage(page: Int, pageSize: Int): Observable<MaskedBallBundle> {
    return requestChatList(page, pageSize).flatMap { chatRelations ->
        loadChatList(chatRelations).map { items ->
            MaskedBallBundle(items, chatRelations)
        }
    }
}

// 决定是否展示对方的资料（昵称、头像）而非 toUserName / toUserCharacterUrl
private fun isSpecialItem(item: ChatRelation): Boolean {
   // Returns false only when isFriend is not true and isSponsor is true or null; friends, and
   // relations whose isSponsor is false, show the profile nickname and avatar.
   if ((item.isFriend != true) && (item.isSponsor != false))
           return false
    else
        return true
}

/**
 * friendshipNumOrNull is closeGrade doubled and then converted with toInt; a null grade stays
 * null.
 */
private fun toChatListItem(item: ChatRelation): ChatSummary {
    return ChatSummary(
        friendHxId = item.toUserChatId,
        topicId = item.topicId,
        friendId = item.toUserId,
        friendNickname = if (isSpecialItem(item)) item.toUserProfile?.nickname else item.toUserName,
        friendRemark = item.toUserRemarkName,
        friendAvatar = if (isSpecialItem(item)) item.toUserProfile?.avatar else item.toUserCharacterUrl,
        friendshipNumOrNull = item.closeGrade?.times(2)?.toInt(),
        isFriend = item.isFriend
    )
}

private fun loadChatList(items: List<ChatRelation>): Observable<List<ChatSummary>> {
    // Relations with a null or empty toUserChatId are dropped, because that id is the key for the
    // conversation lookup.
    return Observable.from(items)
        .filter { it?.toUserChatId.isNullOrEmpty().not() }
        .map { toChatListItem(it) }
        .toList()
        .flatMap { chatList ->
            enrichWithLastMessages(chatList.toMutableList())
        }
}

private fun enrichWithLastMessages(chatList: List<ChatSummary>): Observable<List<ChatSummary>> {
    return HXAccountHelper.loginIfSignedIn()
        .map { loggedIn ->
            if (loggedIn == true && chatList.isNotEmpty()) {
                val conversationManager = EMClient.getInstance().chatManager()
                conversationManager.loadAllConversations()
                chatList.forEach { item ->
                    val conversation = conversationManager.getConversation(item.friendHxId)
                    val lastMessage = conversation?.lastMessage
                    item.updateDate = lastMessage?.msgTime
                    item.latestMessage = lastMessage?.let { MessageSummary.shortContent(it) }
                    item.unreadCount = conversation?.unreadMsgCount
                }
            }
            chatList
        }
        .subscribeOn(Schedulers.io())
}

fun fetchChatNotice(page: Int, pageSize: Int): Observable<ChatListResult> {
    return fetchChatListPage(page, pageSize).map { bundle ->
        ChatListResult(
            success = true,
            participants = bundle.participants,
            boardItems = bundle.boardItems
        )
    }.onErrorReturn {
        // An error from any step, whether the request, login or lookup, is turned into a failed
        // result instead of an error signal.
        ChatListResult(success = false)
    }
}
