/*
 * Joins a study room as an audience member and records a joinKeepRoom analytics event.
 * requestJoinKeepRoom sends an add-member request with the role audience to StudyRoomApi on the IO
 * scheduler. It maps the server reply to the room id the caller passed, so subscribers get back
 * the id they asked to join.
 */
package com.dorveria.handshake.feature.studyroom.helper

import com.dorveria.handshake.network.RetrofitManager
import com.dorveria.handshake.api.studyroom.StudyRoomApi
import com.dorveria.handshake.model2.MemberRoleRequest
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import rx.Observable
import rx.schedulers.Schedulers

object StudyRoomJoinHelper {
fun requestJoinKeepRoom(roomId: String): Observable<String> {
    return sendJoinKeepRoom(roomId)
}

fun trackJoinKeepRoom(roomId: String?, inviterId: String?, inviteSource: String?){
    sendJoinKeepRoomEvent(roomId, inviterId, inviteSource)
}

private fun createAudienceRequest(): MemberRoleRequest {
    return MemberRoleRequest().also {
        it.setRole("audience")
    }
}

private fun sendJoinKeepRoom(roomId: String): Observable<String> {
    return RetrofitManager.getInstance().createService(StudyRoomApi::class.java)
        .addStudyRoomMember(null, roomId, createAudienceRequest())
        // emit the room id once the join request succeeds
        .map {
            roomId
        }
        .subscribeOn(Schedulers.io())
}

private fun sendJoinKeepRoomEvent(roomId: String?, inviterId: String?, inviteSource: String?){
    // Null room, inviter or source values are still put into the map under their keys.
    SensorsAnalytics.getInstance().track2("joinKeepRoom", hashMapOf<String, Any?>().apply {
        put("room_id", roomId)
        put("inviter_id", inviterId)
        put("invite_source", inviteSource)
    })
}
}
