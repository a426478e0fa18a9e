/*
 * Looks up a room id for a topic keyword through SearchApi on the io scheduler, and emits one id
 * or null.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.SearchApi
import com.dorveria.handshake.model4.RoomStatus
import rx.Observable
import rx.schedulers.Schedulers
import kotlin.random.Random

/**
 * 获取参访间ID
 */

fun fetchTopicRoomId(keyword: String?): Observable<String?> {
    return if (keyword.isNullOrEmpty()) {
        // A null or empty keyword fails at once with NullPointerException and sends no request.
        Observable.error(NullPointerException())
    } else {
        Mentorflashtalkv2NetManager.getInstance()
            .create(SearchApi::class.java)
            .searchTopicRooms(null, keyword, null, null)
            .subscribeOn(Schedulers.io())
            .map { channels: List<RoomStatus>? ->
                // A single match is taken as is, otherwise one is picked at random.
                var result: String? = null
                // A null or empty list, or a chosen entry that is null, emits null.
                if (channels != null && !channels.isEmpty()) {
                    if (channels.size == 1) {
                        result = channels.first()?.getId()
                    } else {
                        // nextInt(size) falls in 0 until size, for example 0, 1 or 2 for three
                        // rooms, so getOrNull always finds an entry.
                        val index: Int = Random.nextInt(channels.size)
                        result = channels.getOrNull(index)?.getId()
                    }
                }
                result
            }
    }
}
