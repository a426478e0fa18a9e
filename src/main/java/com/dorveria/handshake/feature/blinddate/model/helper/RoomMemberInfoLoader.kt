/*
 * Builds RoomMemberInfo values from user profiles that RoomApi fetches on the io scheduler.
 * loadMemberInfo zips a profile with the say-hello status, so it emits once both arrive and fails
 * if either fails. loadRoomMembers fetches every member through RoomMemberInfoMapper and gathers
 * the results with toList, so the list order can differ from the input order.
 */
package com.dorveria.handshake.feature.blinddate.model.helper

import com.dorveria.handshake.network2.ApiClient
import com.dorveria.handshake.model3.MatchCandidate
import com.dorveria.handshake.model3.RoomMemberInfo as RoomMember
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.feature.gift.GiftService
import com.dorveria.handshake.gift.model.SayHelloStatus
import rx.Observable
import rx.functions.Func2
import rx.schedulers.Schedulers

fun loadMemberInfo(roomId: String, profileUserId: String, userId: String): Observable<RoomMemberInfo> {
    return zipMemberInfo(roomId, profileUserId, userId)
}

fun loadRoomMembers(roomMemberList: List<RoomMember>): Observable<List<RoomMemberInfo>> {
    return Observable.from(roomMemberList)
            .flatMap(RoomMemberInfoMapper)
            .toList()
}

fun loadRoomMemberInfo(roomMember: RoomMember): Observable<RoomMemberInfo> {
    return loadRoomMemberDetails(roomMember)
}

/**
 * The profile is fetched for profileUserId, while the result carries userId.
 */
private fun zipMemberInfo(roomId: String, profileUserId: String, userId: String): Observable<RoomMemberInfo> {
    return Observable.zip(retrieveUserInfo(profileUserId),
            GiftService.fetchSayHelloStatusRaw(roomId, userId),
            Func2<MatchCandidate, SayHelloStatus, RoomMemberInfo> { t1, t2 ->
                RoomMemberInfo(userId, t1, t2)
            })
}

private fun loadRoomMemberDetails(roomMember: RoomMember): Observable<RoomMemberInfo> {
    // The profile is fetched by roomMember.id, while the result is keyed by roomMember.userId.
    return retrieveUserInfo(roomMember.id).map {
        RoomMemberInfo(roomMember.userId, it)
    }
}

private fun retrieveUserInfo(userId: String): Observable<MatchCandidate> {
    return ApiClient.getInstance()
            .createService(RoomApi::class.java)
            .getUserInfo(null, userId)
            .subscribeOn(Schedulers.io())
}
