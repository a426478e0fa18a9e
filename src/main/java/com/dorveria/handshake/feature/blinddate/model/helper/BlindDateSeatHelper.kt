/*
 * Requests a seat grab in a room and picks out, from a message list, the current user's seat-grab
 * command messages for that room. grabSeat turns the server reply into a Boolean.
 * parseGrabMessages relies on isBlindDateRoomCmdMsg from the room command helper.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model2.OkResponse
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers

fun grabSeat(roomId: String): Observable<Boolean> {
    return requestSeatGrab(roomId)
}

fun getGrabMessages(msgList: List<EMMessage?>, curConversationId: String, roomId: String): List<SeatGrabMessage>? {
    return parseGrabMessages(msgList, curConversationId, roomId)
}

private fun isSeatGrabMessage(msg: EMMessage): Boolean {
    return msg.isBlindDateRoomCmdMsg()
            && msg.getStringAttribute("gk_conference_op", null) == "gk_grab_seat"
}

private fun parseGrabMessages(msgList: List<EMMessage?>, curConversationId: String, roomId: String): List<SeatGrabMessage>? {
    val uid = UserSession.account?.uid
    if (uid.isNullOrEmpty()) return null

    return mutableListOf<SeatGrabMessage>().apply {
        msgList.forEach { msg ->
            var item: SeatGrabMessage? = null

            if (msg?.to == curConversationId && isSeatGrabMessage(msg)) {
                try {
                    // The message's ext attributes are serialized and read back as a
                    // SeatGrabMessage; parse failures are swallowed and leave item null.
                    item = Gson().fromJson(msg.ext().toString(), SeatGrabMessage::class.java)
                } catch (e: Exception) {}

                // 只保留当前房间、当前用户的抢麦消息
                if (item?.roomId != roomId || item?.userId != uid) {
                    // Both roomId and userId must match, so a grab in the same room by another
                    // user is dropped, as is an item that failed to parse.
                    item = null
                }
            }
            item?.run {
                add(this)
            }
        }
    }
}

private fun requestSeatGrab(roomId: String): Observable<Boolean> {
    return ApiClient.getInstance().createService(RoomApi::class.java)
        .grabSeat(null, roomId)
        .subscribeOn(Schedulers.io())
        .map(OkResultFilter)
}

private object OkResultFilter : Func1<OkResponse, Boolean> {
    override fun call(response: OkResponse): Boolean {
        // A null ok counts as false, so only an explicit true reports a successful grab.
        return response.ok == true
    }
}
