/*
 * Removes a user from a room and picks the backend by room type. The exact string "study" goes to
 * the study-room API with a kick_out request; any other type goes to the radio room API with a
 * user id request. Each path returns a different OkResponse class, so both are mapped to null to
 * give callers one Observable<Unit?> type.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.api.studyroom.StudyRoomApi
import com.dorveria.handshake.model2.KickMemberRequest
import com.dorveria.handshake.model2.OkResponse
import com.dorveria.handshake.model5.UserIdRequest
import com.dorveria.handshake.network.RetrofitManager
import com.dorveria.handshake.network.api2.RoomApi
import com.dorveria.handshake.network5.RetrofitClient
import rx.Observable
import rx.schedulers.Schedulers

object RadioMemberKicker {
/**
 * Nothing is sent until the caller subscribes. The request runs on the io scheduler, and a failure
 * reaches the subscriber's error handler.
 */
fun kickOutMember(roomId: String, roomType: String, userId: String): Observable<Unit?> {
    return if (roomType == "study") {
        kickOutStudyMember(roomId, userId)
                .map(StudyKickOutToNull)
    } else {
        kickOutRadioMember(roomId, userId)
                .map(RadioKickOutToNull)
    }
}

private fun kickOutStudyMember(roomId: String, userId: String): Observable<OkResponse> {
    return RetrofitManager.getInstance()
            .createService(StudyRoomApi::class.java)
            .kickStudyRoomMember(
                    null,
                    roomId,
                    buildKickOutRequest(userId)
            )
            .subscribeOn(Schedulers.io())
}

private fun buildKickOutRequest(userId: String): KickMemberRequest {
    return KickMemberRequest().also {
        it.setOp("kick_out")
        it.setKickUserId(userId)
    }
}

private fun kickOutRadioMember(roomId: String, userId: String): Observable<com.dorveria.handshake.model5.OkResponse> {
    return RetrofitClient.getInstance()
            .createService(RoomApi::class.java)
            .kickRadioMember(null, roomId, UserIdRequest().also {
                it.setUserId(userId)
            })
            .subscribeOn(Schedulers.io())
}
}
