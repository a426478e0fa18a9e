/*
 * Sends a seat-obtain operation for a study room and records a joinKeep analytics event. Callers
 * get a request from getObtainSeatRequest, which only sets op to obtain_seat. They pass it with a
 * room id to requestObtainSeat, which sends it through the StudyRoomApi kick-member endpoint.
 */
package com.dorveria.handshake.feature.studyroom.helper

import com.dorveria.handshake.network.RetrofitManager
import com.dorveria.handshake.api.studyroom.StudyRoomApi
import com.dorveria.handshake.model2.KickMemberRequest
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.schedulers.Schedulers

object SeatObtainHelper {
fun requestObtainSeat(roomId: String?, request: KickMemberRequest?): Observable<OkResponse> {
    return sendObtainSeat(roomId, request)
}

private fun buildObtainSeatRequest(): KickMemberRequest {
    return KickMemberRequest().also {
        it.setOp("obtain_seat")
    }
}

fun getObtainSeatRequest(): KickMemberRequest = buildObtainSeatRequest()

fun trackJoinKeep(roomId: String?) {
    sendJoinKeepEvent(roomId)
}

private fun sendJoinKeepEvent(roomId: String?) {
    SensorsAnalytics.getInstance().track2(
        "joinKeep", hashMapOf<String, Any?>().apply {
            put("room_id", roomId)
        }
    )
}

/**
 * subscribeOn puts the request on the RxJava IO scheduler, and callers choose their own observeOn
 * thread for results.
 */
private fun sendObtainSeat(roomId: String?, request: KickMemberRequest?): Observable<OkResponse> {
    return RetrofitManager.getInstance().createService(StudyRoomApi::class.java)
        .kickStudyRoomMember(null, roomId, request)
        .subscribeOn(Schedulers.io())
}
}
