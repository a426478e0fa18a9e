/*
 * Joins a room after first leaving any room the user is already listening to. A roomType of
 * "blind_date" goes to Flashdatev1 RoomApi calls, and every other type goes to Mentorflashtalkv3
 * RoomApi2 calls. joinRoom runs checkListeningRoom first, which looks up the current room id and,
 * if there is one, calls ConferenceHelper.leaveConference(true) and then the matching quit
 * request. Only after that does the join request run. Network calls subscribe on the io scheduler,
 * and the two end filters post a VisitorRefreshEvent when a quit succeeds.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.flashdatev1.Flashdatev1NetManager
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.RoomApi as RoomApi2
import com.dorveria.handshake.model5.MatchDetail
import rx.Observable
import rx.schedulers.Schedulers

internal fun joinRoom(roomId: String, roomType: String, inviteId: String?, from: String?): Observable<RoomHolder> {
    // The join runs whatever Boolean the check emits, so a quit that returns false still leads to
    // a join; only an error, or a check that emits nothing, stops it.
    return checkListeningRoom(roomType).flatMap { joinRoomByType(roomId, roomType, inviteId, from) }
}

private fun joinRoomByType(roomId: String, roomType: String, inviteId: String?, from: String?): Observable<RoomHolder> {
    return if (roomType == "blind_date") {
        joinAudienceRoom(roomId)
    } else {
        joinRadioRoom(roomId, inviteId, from)
    }
}

private fun fetchFlashdata(roomId: String): Observable<RoomMember> {
    return Flashdatev1NetManager.getInstance()
        .createService(RoomApi::class.java)
        .joinAudience(null, roomId)
        .subscribeOn(Schedulers.io())
}

private fun leaveVisitorRoom(roomId: String): Observable<Boolean> {
    return Flashdatev1NetManager.getInstance()
        .createService(RoomApi::class.java)
        .quitRoom(null, roomId)
        .subscribeOn(Schedulers.io())
        .map(ConferenceEndFilter)
}

private fun joinAudienceRoom(roomId: String): Observable<RoomHolder> {
    return fetchFlashdata(roomId).map { RoomHolder(flashdata = it) }
}

private fun leaveMentorRoom(roomId: String): Observable<Boolean> {
    return Mentorflashtalkv3NetManager.getInstance()
        .createService(RoomApi2::class.java)
        .deleteRadioMember(null, roomId)
        .subscribeOn(Schedulers.io())
        .map(MentorEndFilter)
}

private fun exitConference(roomId: String, roomType: String): Observable<Boolean> {
    // The value emitted by leaveConference is ignored, and the quit request runs once for each
    // item it emits.
    return isConferenceActive().flatMap {
        if (roomType == "blind_date") {
            leaveVisitorRoom(roomId)
        } else {
            leaveMentorRoom(roomId)
        }
    }
}

private fun isConferenceActive(): Observable<Boolean> {
    return ConferenceHelper.leaveConference(true)
}

private fun retrieveListeningRoomId(type: String): Observable<String?> {
    return if (type == "blind_date") {
        retrieveLatestRoomId()
    } else {
        // When logged out, fetchCurrentFlashtalk emits null, so the id is null and no room is
        // left.
        fetchCurrentFlashtalk().map { it?.roomId }
    }
}

private fun retrieveLatestRoomId(): Observable<String?> {
    return Flashdatev1NetManager.getInstance()
        .createService(RoomApi::class.java)
        .getListeningRoom(null)
        .subscribeOn(Schedulers.io())
        .map { it?.id }
}

private fun joinRadioRoom(roomId: String, id: String?, from: String?): Observable<RoomHolder> {
    return requestRoomMember(roomId, id, from).flatMap {
        // The MatchDetail from adding the member is dropped; the holder gets the current flashtalk
        // instead, which is null when logged out.
        fetchCurrentFlashtalk().map { RoomHolder(room = it) }
    }
}

// Leaves the room currently being listened to, if there is one.
private fun checkListeningRoom(type: String): Observable<Boolean> {
    return retrieveListeningRoomId(type).flatMap { listeningRoomId ->
        if (listeningRoomId.isNullOrEmpty()) {
            // With no current room, emit true so the join goes ahead.
            Observable.just(true)
        } else {
            exitConference(listeningRoomId, type)
        }
    }
}

private fun requestRoomMember(roomId: String, id: String?, from: String?): Observable<MatchDetail> {

    return Mentorflashtalkv3NetManager.getInstance()
        .createService(RoomApi2::class.java)
        .addRadioMember(null, roomId, id, from)
        .subscribeOn(Schedulers.io())
}
