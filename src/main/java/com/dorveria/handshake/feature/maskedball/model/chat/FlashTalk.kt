/*
 * Top-level room calls through RoomApi, each subscribed on the IO scheduler. One answers the admin
 * offer and reduces the reply to a Boolean; the other sends a call record for a member of a topic
 * and passes the server's flag through unchanged.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.RoomApi
import com.dorveria.handshake.model4.AgreeRequest
import com.dorveria.handshake.model4.CallRecord
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.OkResult
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

fun updateRoomStatus(
    roomId: String,
    agree: Boolean
): Observable<Boolean> {

    return RetrofitClient.getInstance().create(RoomApi::class.java).becomeAdmin(
        null,
        roomId,
        AgreeRequest().apply { setIsAgree(agree) }
    ).subscribeOn(Schedulers.io()).map(OkResponseMapper)
}


fun updateRoomMember(
    topicId: String,
    userId: String,

    updateRoomMember: CallRecord
): Observable<OkFlag> {
    return RetrofitClient.getInstance().create(RoomApi::class.java)
        .updateRoomMember(null, topicId, userId , updateRoomMember).subscribeOn(Schedulers.io())
}

private object OkResponseMapper : Func1<OkResult?, Boolean> {
    /**
     * A null reply, or an ok other than true, gives false.
     */
    override fun call(e: OkResult?): Boolean = e?.ok == true
}
