package com.dorveria.handshake.feature.zhnotification

import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.model4.ChatSession
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Order is a non-empty remark name, then the profile nickname when hasDisplayFlag holds, else
 * toUserName. A null profile nickname returns null without falling back.
 */
internal fun resolveDisplayName(chatSession: ChatSession): String? {
    val remarkName = chatSession.toUserRemarkName
    if (!remarkName.isNullOrEmpty()) {
        return chatSession.toUserRemarkName
    } else if (hasDisplayFlag(chatSession)) {
        return chatSession.toUserProfile?.nickname
    }
    return chatSession.toUserName
}

// Friends, or sessions the user did not sponsor, show the profile nickname
private fun hasDisplayFlag(chatSession: ChatSession): Boolean {
    val isFriend = chatSession.isFriend
    val isSponsor = chatSession.isSponsor
    // A null isFriend counts as not a friend, and a null isSponsor counts as the sponsor.
    return isFriend == true || isSponsor == false
}

internal fun loadUserProfileFromContact(chatId: String): Observable<ChatSession> {
    // The chat id is first resolved to an account uid, which then loads the chat session; both
    // requests subscribe on the io scheduler.
    return fetchContactName(chatId).flatMap { fetchChatProfile(it) }
}

private fun fetchChatProfile(chatId: String): Observable<ChatSession> {
    return RetrofitClient.getInstance().create(ChatApi::class.java)
        .getChat(null, chatId)
        .subscribeOn(Schedulers.io())
}

private fun fetchContactName(chatId: String): Observable<String> {
    return RetrofitClient.getInstance().create(AccountApi::class.java)
        .getAccountByEmchatId(null, chatId)
        .map { it.uid }
        .subscribeOn(Schedulers.io())
}

// Messages that only record the end of a voice call
fun EMMessage.isVoiceCallMessage(): Boolean {
    // A message without extension_type yields null and is not treated as a call record.
    val stringAttribute = getStringAttribute("extension_type", null)
    return stringAttribute == "called_party_hang_up"
            || stringAttribute == "called_party_refuse"
            || stringAttribute == "called_party_busy"
            || stringAttribute == "calling_party_hang_up"
            || stringAttribute == "calling_party_cancel_for_overtime"
            || stringAttribute == "calling_party_cancel"
}
