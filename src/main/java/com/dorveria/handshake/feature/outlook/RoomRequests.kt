/*
 * Builds Rx chains that fetch room data on the io scheduler. The talk room is found by first
 * getting the location, then asking TestApi for source "talk" at that location, and the card is
 * mapped into a RoomInfo. The radio room asks for source "radio" without a location. For a guide,
 * both are zipped and the radio card becomes the RoomInfo's room; otherwise only the talk result
 * is used. Errors at each stage become null items rather than failing the stream.
 */
package com.dorveria.handshake.feature.outlook

import com.dorveria.handshake.location.LocationHelper as GKLocationHelper
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.TestApi
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.TopicCard
import com.dorveria.handshake.model5.TopicInfo
import rx.Observable
import rx.schedulers.Schedulers

/**
 * Errors in this request are not caught here and reach the subscriber.
 */
fun retrieveRoomSummary(): Observable<TopicInfo> {
    return Mentorflashtalkv3NetManager.getInstance()
            .createService(TopicApi::class.java)
            .getMaverickTopic(null)
            .subscribeOn(Schedulers.io())
}

/**
 * A failed location or talk request emits a null card, which ToRoomInfoFunc turns into a RoomInfo
 * with all fields null, not a null RoomInfo.
 */
private fun retrieveJoinableRoom(): Observable<RoomInfo?> {
    return retrieveRoomCanJoin().map(ToRoomInfoFunc)
}

private fun retrieveRoomCanJoin(): Observable<TopicCard> {
    return GKLocationHelper
            .retrieveLocation()
            .flatMap(TalkRoomFunc)
            .onErrorReturn(NullOnErrorFunc2)
}

/**
 * If the radio request fails, the zip still gets a null card, so CombineRoomFunc sets room to
 * null.
 */
private fun retrieveRadioRoom(): Observable<TopicCard> {
    return retrieveRoom("radio").onErrorReturn(NullOnErrorFunc3)
}

/**
 * The outer onErrorReturn turns any error that is still left into a single null RoomInfo.
 */
fun retrieveRoomForGuide(isGuide: Boolean): Observable<RoomInfo?> {
    return (if (isGuide) Observable.zip(
            retrieveJoinableRoom(),
            retrieveRadioRoom(), CombineRoomFunc)
    else retrieveJoinableRoom())
            .onErrorReturn(NullOnErrorFunc)
}

/**
 * Latitude and longitude default to null, so the radio request is sent without a location.
 */
private fun retrieveRoom(
        source: String,
        latitude: String? = null,
        longitude: String? = null
): Observable<TopicCard> {
    return Mentorflashtalkv3NetManager.getInstance()
            .createService(TestApi::class.java)
            .getTestRecommend(null, null, source, latitude, longitude)
            .subscribeOn(Schedulers.io())
}

// Gives the function objects in this package access to retrieveRoom.
fun retrieveRoom2(source: String, latitude: String?, longitude: String?)
        : Observable<TopicCard> {
    return retrieveRoom(source, latitude, longitude)
}
