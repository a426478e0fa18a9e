/*
 * Turns a room id into a join-as-audience request. A null or empty id becomes an
 * IllegalStateException; otherwise RoomApi.joinAudience runs on io, and the same id is emitted to
 * the next step.
 */
package com.dorveria.handshake.feature.debug.view.fragment

import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model2.RoomMember

import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

internal object RoomLookupFunction : Func1<String?, Observable<String?>> {
    override fun call(roomId: String?): Observable<String?> {
        return if (roomId.isNullOrEmpty()) {
            Observable.error(IllegalStateException("没有房间可以旁听"))
        } else ApiClient.getInstance()
                .createService(RoomApi::class.java)
                .joinAudience(null, roomId)
                .subscribeOn(Schedulers.io())
                .map(ConstantStringMapper(roomId))
    }

    /**
     * Discards the RoomMember response and emits the captured room id, so the id flows on to
     * JoinRoomAction.
     */
    private class ConstantStringMapper(private val value: String?) : Func1<RoomMember?, String?> {
        override fun call(roomMember: RoomMember?): String? {
            return value
        }
    }
}
