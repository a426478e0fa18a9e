/*
 * Loads the visitor page by firing seven list and room requests, each subscribed on the io
 * scheduler, and zipping their first results into one VisitorDetail. When no user is logged in,
 * the request for the user's current flashtalk is skipped and null is emitted instead.
 * fetchCurrentFlashtalk and fetchFilteredMembers are public, so other code, such as the room join
 * flow, can reuse them.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.flashdatev1.Flashdatev1NetManager
import com.dorveria.handshake.network.api.RoomApi
import com.dorveria.handshake.model3.ChatRoomDetail
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.ListenApi
import com.dorveria.handshake.api2.TopicApi2
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.PartyDetail
import com.dorveria.handshake.model4.RoomDetail2
import com.dorveria.handshake.model4.TopicDetail
import com.dorveria.handshake.model4.TopicInfo
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.RoomInfo
import rx.Observable
import rx.functions.Func7
import rx.schedulers.Schedulers

fun loadVisitorPage(): Observable<VisitorDetail> {
    // zip emits only after all seven sources have emitted, and pairs their results by position.
    // Any request error fails the whole page, and a source that completes without emitting makes
    // the page complete with no VisitorDetail.
    return Observable.zip(
        fetchActiveFlashtalk(),
        fetchMentorRoomList(),
        fetchTopicList(),
        fetchMentorFlashtalks(),
        fetchAudienceList(),
        fetchFlashdatas(),
        fetchFilteredMembers(true),
        Func7 { flashtalk, memberList, topicList, mentorTopicList, audienceList, flashdatas, filteredMembers ->
            VisitorDetail(
                flashtalk,
                memberList,
                topicList,
                mentorTopicList,
                audienceList,
                flashdatas,
                filteredMembers
            )
        }
    )
}

private fun fetchMentorFlashtalks(): Observable<List<TopicDetail>?> {
    return Mentorflashtalkv2NetManager.getInstance()
        .create(ListenApi::class.java)
        .getLaterTopics(null)
        .subscribeOn(Schedulers.io())
}

/**
 * The visitor page passes true for hideOnlineStatus, while callers using the default send false.
 * Null entries in the reply are dropped, so the list holds only non-null RoomInfo.
 */
fun fetchFilteredMembers(hideOnlineStatus: Boolean = false): Observable<List<RoomInfo>> {
    return Mentorflashtalkv3NetManager.getInstance()
        .createService(TopicApi::class.java)
        .getRecommendHotTopics(null, hideOnlineStatus)
        .subscribeOn(Schedulers.io())
        .map { it.filterNotNull() }
}

/**
 * Makes the same request as fetchActiveFlashtalk. Logged-out users get Observable.just(null),
 * which emits one null rather than nothing, so zip and flatMap callers still go ahead.
 */
fun fetchCurrentFlashtalk(): Observable<RoomDetail2?> {
    return if (UserSession.isLoggedIn()) {
        Mentorflashtalkv2NetManager.getInstance()
            .create(ListenApi::class.java)
            .getListeningTopics(null)
            .subscribeOn(Schedulers.io())
    } else {
        Observable.just(null)
    }
}

private fun fetchFlashdatas(): Observable<List<ChatRoomDetail>> {
    return Flashdatev1NetManager.getInstance()
        .createService(RoomApi::class.java)
        .listAudibleRooms(null, null, null)
        .subscribeOn(Schedulers.io())
}

private fun fetchMentorRoomList(): Observable<List<PartyDetail>?> {
    return Mentorflashtalkv2NetManager.getInstance()
        .create(ListenApi::class.java)
        .getOpenTopics(null)
        .subscribeOn(Schedulers.io())
}

/**
 * Passes "audience" as the last getTopics argument and leaves the other arguments null.
 */
private fun fetchAudienceList(): Observable<List<EventApplication>> {
    return Mentorflashtalkv2NetManager.getInstance()
        .create(TopicApi2::class.java)
        .getTopics(null, null, null, null, "audience")
        .subscribeOn(Schedulers.io())
}

private fun fetchActiveFlashtalk(): Observable<RoomDetail2?> {
    return if (UserSession.isLoggedIn()) {
        Mentorflashtalkv2NetManager.getInstance()
            .create(ListenApi::class.java)
            .getListeningTopics(null)
            .subscribeOn(Schedulers.io())
    } else {
        Observable.just(null)
    }
}

/**
 * Passes true as the second getListenRooms argument.
 */
private fun fetchTopicList(): Observable<List<TopicInfo>> {
    return Mentorflashtalkv2NetManager.getInstance()
        .create(ListenApi::class.java)
        .getListenRooms(null, true)
        .subscribeOn(Schedulers.io())
}
