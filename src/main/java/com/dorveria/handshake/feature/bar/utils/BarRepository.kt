package com.dorveria.handshake.feature.bar.utils

import com.dorveria.handshake.api.service.CafeApi
import com.dorveria.handshake.api3.ApiClient
import com.hyphenate.chat.EMClient
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Bar (cafe) data: the current bar, its chats and their unread counts. Unread counts come from the
 * local chat conversations, keyed by the partner's emchat id.
 */
object BarRepository {

    private fun cafeApi(): CafeApi = ApiClient.getInstance().create(CafeApi::class.java)

    private fun unreadCountOf(emchatId: String?): Int? {
        if (emchatId.isNullOrEmpty()) return null
        return EMClient.getInstance().chatManager().getConversation(emchatId)?.unreadMsgCount
    }

    /** Emits the id of the bar the user is in; a bar without an id fails with a BarException. */
    @JvmStatic
    fun getCurrentBarId(): Observable<String> {
        return cafeApi().getCurrentCafe(null)
            .map { cafe -> cafe?.id?.takeIf { it.isNotEmpty() } ?: throw BarException() }
            .subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun fetchBarCoffeeChats(barId: String, page: Int?, perPage: Int?): Observable<List<BarChatNotice>> {
        return cafeApi().getCafeChats(null, barId, page, perPage)
            .map { chats -> chats.orEmpty().map { BarChatNotice(barId, it, unreadCountOf(it.userInfo?.emchatId)) } }
            .subscribeOn(Schedulers.io())
    }

    @JvmStatic
    fun fetchUnreadCounts(emchatIds: Set<String>): Observable<Map<String, UnreadCount>> {
        return Observable.fromCallable { emchatIds.associateWith { UnreadCount(unreadCountOf(it)) } }
            .subscribeOn(Schedulers.io())
    }
}
