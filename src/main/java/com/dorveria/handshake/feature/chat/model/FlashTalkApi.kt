/*
 * Builds ChatApi requests through the Mentorflashtalkv2NetManager instance. getFlashTalkList
 * fetches a page of blacklisted chat relations, and getFlashTalkDetail asks to remove the given
 * user from the blacklist by sending a MessageLimit that holds that user id. Both return
 * Observables that do their subscription work on the io scheduler once subscribed.
 */
package com.dorveria.handshake.feature.chat.model

import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.model4.ChatRelation
import com.dorveria.handshake.model4.MessageLimit
import com.dorveria.handshake.model4.OkFlag
import rx.Observable
import rx.schedulers.Schedulers

object FlashTalkApi {

    fun getFlashTalkList(page: Int?, pageSize: Int?): Observable<List<ChatRelation>> {
        return Mentorflashtalkv2NetManager.getInstance().create(ChatApi::class.java)
            .getBlacklist(null, page, pageSize)
            .subscribeOn(Schedulers.io())
    }

    fun getFlashTalkDetail(toUserId: String): Observable<OkFlag> =
        Mentorflashtalkv2NetManager.getInstance().create(ChatApi::class.java)
            .removeFromBlacklist(
                null,
                MessageLimit()
                    .apply {
                        setToUserId(toUserId)
                    })
            .subscribeOn(Schedulers.io())
}
