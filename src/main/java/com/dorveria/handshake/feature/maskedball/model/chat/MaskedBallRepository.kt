/*
 * Builds MaskedBallInfo snapshots for a screen by combining RxJava 1 observables: topic detail,
 * application (chat room) detail, applied members, collect state, inviter, the signed-in member,
 * journal, room detail and a new-user flag. Each public method picks which pieces to load, and
 * most route through fetchTopicAndApplication or fetchApplyingMapBallState. Those choose between a
 * parallel zip and a sequential flatMap, depending on whether an invite code or application id is
 * already known. An empty id short-circuits to an empty Response2 with code 1. Some optional calls
 * turn errors into code 0, while the rest let errors fail the combined result.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.journal.api.fetchJournals
import com.dorveria.handshake.location.LocationHelper
import com.dorveria.handshake.common.model.Quintuple
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.datahelper.CollectTopicHelper
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.api2.RoomApi
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserCard
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.mentorflashtalkv3.Mentorflashtalkv3NetManager
import com.dorveria.handshake.network.api2.InviteCodeApi
import com.dorveria.handshake.model5.InvitationStatus
import rx.Observable
import rx.functions.Func2
import rx.functions.Func3
import rx.schedulers.Schedulers

object MaskedBallRepository {

    /**
     * Returns the singleton itself, so it is interchangeable with referencing MaskedBallRepository
     * directly.
     */
    val instance: MaskedBallRepository get() = this

    /**
     * zip emits only once all three sources emit. An error from the topic or application request
     * fails the whole result, while fetchNewUser maps its own errors to code 0.
     */
    fun fetchMaskedBallDetail(topicId: String, applicationId: String): Observable<MaskedBallInfo> {
        return Observable.zip(
            fetchTopic(topicId), fetchApplication(applicationId), fetchNewUser()
        ) { topic, application, newUser ->
            MaskedBallInfo(topic, application, newUserResp = newUser)
        }
    }

    /**
     * A non-empty applicationId selects the branch of fetchApplyingMapBallState that also loads
     * the inviter and filters applying members by that id.
     */
    fun fetchTopicInfoByLocation(topicId: String, applicationId: String?): Observable<MaskedBallInfo> {
        return fetchApplyingMapBallState(topicId, null, applicationId)
    }

    /**
     * userId is forwarded in the application-id position of fetchTopicWithApplication, so a
     * non-empty value is fetched as an application.
     */
    fun fetchTopicInfoForUser(topicId: String, userId: String?): Observable<MaskedBallInfo> {
        return fetchApplyingMapBallState(topicId, userId, null)
    }

    /**
     * With an invite code, the same string serves as both the application id and the chat id for
     * the room-detail request, and all three requests run in parallel.
     */
    fun fetchTopicInfoWithApplicant(topicId: String, inviteCode: String?): Observable<MaskedBallInfo> {
        return if (inviteCode.isNullOrEmpty()) {
            fetchTopic(topicId).map { MaskedBallInfo(it) }
        } else {
            Observable.zip(
                fetchTopic(topicId),
                fetchApplication(inviteCode),
                fetchRoomDetail(inviteCode)
            ) { topic, application, roomDetail ->
                MaskedBallInfo(topic, application, roomDetailResp = roomDetail)
            }
        }
    }

    /**
     * Only the topic and application fields are filled; the other MaskedBallInfo fields stay null.
     */
    fun fetchTopicAndApplicationInfo(topicId: String, inviteCode: String? = null): Observable<MaskedBallInfo> {
        return fetchTopicAndApplication(topicId, inviteCode)
            .map { MaskedBallInfo(it.first, it.second) }
    }

    /**
     * Sequential by necessity: deciding whether to look up the self member needs the loaded
     * application's status and id.
     */
    fun fetchTopicInfoWithSelfMember(topicId: String, inviteCode: String?): Observable<MaskedBallInfo> {
        return fetchTopicAndApplication(topicId, inviteCode).flatMap {
            fetchMemberLiteForApplication(it.second.data).map { self ->
                MaskedBallInfo(it.first, it.second, selfMemberResponse = self)
            }
        }
    }

    fun fetchTopicInfoWithMembers(
        topicId: String,
        inviteCode: String?
    ): Observable<MaskedBallInfo> {
        // The journal request runs in parallel with the whole bundle chain. The raw lists carry no
        // status, so they are wrapped as code-1 responses.
        return Observable.zip(
            fetchTopicBundle(topicId, inviteCode),
            fetchJournals(1, 20)) { topicBundle, journal ->
            MaskedBallInfo(
                topicDetailResponse = topicBundle.first,
                applicationDetailResponse = topicBundle.second,
                appliedMembersResponse = Response2(1, topicBundle.fourth),
                inviterResponse = topicBundle.fifth,
                selfMemberResponse = topicBundle.third,
                journalResponse = Response2(1, journal))
        }
    }

    fun fetchTopicResponse(topicId: String?): Observable<Response2<TopicDetail2>> {
        return fetchTopic(topicId)
    }

    /**
     * Quintuple order is topic, application, self member, applied-member list, inviter, and
     * fetchTopicInfoWithMembers reads them back in that order.
     */
    private fun fetchTopicBundle(
        topicId: String, inviteCode: String?
    ): Observable< Quintuple<
            Response2<TopicDetail2>,
            Response2<ChatRoomDetail>,
            Response2<MemberLite>,
            List<UserInfo>,
            Response2<InvitationStatus>>> {
        return fetchTopicAndApplication(topicId, inviteCode).flatMap {
            fetchMemberListFor(topicId, it.second.data).map { result ->
                Quintuple(it.first, it.second, result.first, result.second, result.third)
            }
        }
    }

    /**
     * The three requests run in parallel but all depend on the application, so callers must
     * resolve it first. With a null application, self becomes Response2(1) with no data, and the
     * inviter becomes Response2(-1).
     */
    private fun fetchMemberListFor(topicId: String?, application: ChatRoomDetail?):
            Observable<Triple<Response2<MemberLite>, List<UserInfo>, Response2<InvitationStatus>>> {

        val fetchSelf = fetchMemberLiteForApplication(application)

        return Observable.zip(
            fetchSelf,
            fetchApplyingMembers(topicId, "applied", application?.inviteCode),
            fetchInviter(application?.inviteCode),
            Func3 { self: Response2<MemberLite>, appliedUserList: List<UserInfo>, inviter: Response2<InvitationStatus> ->
                Triple(self, appliedUserList, inviter)
            })
    }

    private fun fetchTopicAndApplication(
        topicId: String,
        inviteCode: String?
    ): Observable<Pair<Response2<TopicDetail2>, Response2<ChatRoomDetail>>> {
        // Without an invite code, the topic must load first to learn its application id from
        // topic.apply.id. With one, the invite code is used directly as the application id, and
        // both requests run in parallel.
        return if (inviteCode.isNullOrEmpty()) {
            fetchApplicationOf(topicId)
        } else fetchTopicOfApplication(topicId, inviteCode)
    }

    private fun fetchTopicOfApplication(topicId: String, applicationId: String):
            Observable<Pair<Response2<TopicDetail2>, Response2<ChatRoomDetail>>> {
        return Observable.zip(
            fetchTopic(topicId),
            fetchApplication(applicationId),
            Func2 { topic: Response2<TopicDetail2>, application: Response2<ChatRoomDetail> ->
                Pair(topic, application)
            })
    }

    private fun fetchApplyingMapBallState(topicId: String, userId: String?,
                                           applicationId: String?): Observable<MaskedBallInfo> {

        // This branch adds the inviter and narrows "applying" members to the given application.
        // The other branch leaves inviterResponse null.
        return if (!applicationId.isNullOrEmpty()) {
            Observable.zip(
                    fetchTopicWithApplication(topicId, applicationId),
                    fetchApplyingMembers(topicId, "applying", applicationId),
                    fetchInviter(applicationId),
                    Func3{ response: Triple<Response2<TopicDetail2>, Response2<ChatRoomDetail>, Response2<Boolean>>,
                           applyingUserList: List<UserInfo>,
                           inviter: Response2<InvitationStatus> ->
                        MaskedBallInfo(
                                topicDetailResponse = response.first,
                                applicationDetailResponse = response.second,
                                appliedMembersResponse = Response2(1, applyingUserList),
                                topicCollectStateResponse = response.third,
                                inviterResponse = inviter)
                    })
        } else {
            // Positional arguments fill topicDetailResponse, applicationDetailResponse,
            // appliedMembersResponse and topicCollectStateResponse, in that order.
            Observable.zip(
                fetchTopicWithApplication(topicId, userId),
                fetchApplyingMembers(topicId, "applying"),
                Func2 { resp: Triple<Response2<TopicDetail2>, Response2<ChatRoomDetail>, Response2<Boolean>>,
                        applyingUserList: List<UserInfo> ->
                    MaskedBallInfo(
                            resp.first, resp.second,
                            Response2(1, applyingUserList),
                            resp.third)
                })
        }
    }

    private fun fetchTopicWithApplication(
            topicId: String,
            applicationId: String?): Observable<Triple<Response2<TopicDetail2>,
            Response2<ChatRoomDetail>, Response2<Boolean>>> {
        // With an id, the location-based topic plus collect state and the application load in
        // parallel. Without one, the topic is loaded first and supplies both the application id
        // and the collect-state key.
        return if (!applicationId.isNullOrEmpty()) {
            Observable.zip(
                    fetchLocationState(topicId),
                    fetchApplication(applicationId),
                    Func2 { topicState: Pair<Response2<TopicDetail2>, Response2<Boolean>>,
                            application: Response2<ChatRoomDetail> ->
                        Triple(topicState.first, application, topicState.second)
                    })
        } else
            fetchLocation(topicId).flatMap {
                val topic = it.data
                // The topic's name, not the topicId argument, is the key for collect state,
                // matching what fetchLocationState passes.
                fetchApplicationAndStateOf(topic?.name, topic?.apply?.id)
                    .map { bundle -> Triple(it, bundle.first, bundle.second) }
            }
    }

    private fun fetchApplicationAndStateOf(topicId: String?, applicationId: String?):
            Observable<Pair<Response2<ChatRoomDetail>, Response2<Boolean>>> {
        return Observable.zip(
                fetchApplication(applicationId),
                fetchCollectState(topicId),
                Func2 { application: Response2<ChatRoomDetail>,
                        state: Response2<Boolean> ->
                    Pair(application, state)
                })
    }

    private fun fetchApplicationOf(topicId: String):
            Observable<Pair<Response2<TopicDetail2>, Response2<ChatRoomDetail>>> {
        return fetchTopic(topicId).flatMap {
            // If the topic has no apply id, fetchApplication returns Response2(1) without data
            // instead of making a request.
            fetchApplication(it.data?.apply?.id)
                .map { application -> Pair(it, application) }
        }
    }

    private fun fetchLocation(topicId: String?): Observable<Response2<TopicDetail2>> {
        // Each emitted location triggers a topic request, with data1 passed as lon and data2 as
        // lat according to fetchTopic's parameter order.
        return LocationHelper.observeLatLng()
            .flatMap {
                fetchTopic(topicId, it.data1, it.data2)
            }
    }

    private fun fetchLocationState(topicId: String?):
            Observable<Pair<Response2<TopicDetail2>, Response2<Boolean>>> {
        return fetchLocation(topicId).flatMap {
            fetchCollectState(it.data?.name).map { state ->
                Pair(it, state)
            }
        }
    }

    private fun fetchCollectState(name: String?): Observable<Response2<Boolean>> {
        // Errors become Response2(0), so a failed collect-state lookup still lets the enclosing
        // zip emit.
        return CollectTopicHelper.fetchCollectState(name)
                .map { Response2(1, it) }
                .onErrorReturn { Response2(0) }
    }

    private fun fetchNewUser(): Observable<Response2<Boolean>> {
        // The network is skipped only when a cached account already shows the user is not new. For
        // example, a cached hasListened = true gives Response2(1, false) at once. If the user is
        // not logged in, or the cached account is null or new, the server is asked.
        if (UserSession.isLoggedIn()) {
            val user = UserSession.instance.getAccount()
            if (user != null && !isNewUser(user)) {
                return Observable.just(Response2(1, false))
            }
        }
        return Mentorflashtalkv2NetManager.getInstance().create(AccountApi::class.java).getAccount(null)
                .subscribeOn(Schedulers.io())
                .map {
                    // A null account yields code 1 with null data, not false.
                    Response2(1, it?.let(::isNewUser))
                }
                .onErrorReturn { Response2(0) }
    }

    private fun isNewUser(userDetail: UserDetail): Boolean {
        // Comparing with == false means a null field counts as not new. hasListened = null with
        // hasJoined = false gives false.
        return userDetail.hasListened == false && userDetail.hasJoined == false
    }

    private fun fetchTopic(topicId: String?, lon: String? = null, lat: String? = null):
            Observable<Response2<TopicDetail2>> {
        // A null or empty id makes no request and reports success with null data.
        if (topicId.isNullOrEmpty()) { return Observable.just(Response2(1)) }
        return fetchTopicDetail(topicId, lon, lat).map { Response2(1, it) }
    }

    private fun fetchApplication(applicationId: String?): Observable<Response2<ChatRoomDetail>> {
        if (applicationId.isNullOrEmpty()) { return Observable.just(Response2(1)) }
        // There is no onErrorReturn, so a failed request errors out any zip or flatMap that
        // includes it.
        return Mentorflashtalkv2NetManager.getInstance().create(ApplicationApi::class.java)
            .getApplication(null, applicationId)
            .map { Response2<ChatRoomDetail>(1, it) }
            .subscribeOn(Schedulers.io())
    }

    private fun fetchApplyingMembers(topicId: String?,
                                     status: String?,
                                     applicationId: String? = null): Observable<List<UserInfo>> {
        // Returns the raw list without a Response2 wrapper; callers wrap it as code 1. Errors
        // propagate.
        return Mentorflashtalkv2NetManager.getInstance().create(RoomApi::class.java).getApplyMembers(
            null,
            topicId,
            status,
            applicationId,
            1,
            5)
                .subscribeOn(Schedulers.io())
    }

    private fun fetchMemberLite(applicationId: String?): Observable<MemberLite?> {
        return Mentorflashtalkv2NetManager.getInstance().create(ApplicationApi::class.java)
            .getApplicationMembers(null, applicationId)
            .subscribeOn(Schedulers.io())
            .map {
                // The last member matching the signed-in account wins
                var memberLite: MemberLite? = null
                // Every member is scanned without breaking, so the account uid is read once per
                // member, and a later match overwrites an earlier one.
                it.members.forEach { memberLiteData ->
                    if (memberLiteData.userId == UserSession.instance.getAccount()?.uid) {
                        memberLite = memberLiteData
                    }
                }
                memberLite
            }
    }

    private fun fetchMemberLiteForApplication(application: ChatRoomDetail?): Observable<Response2<MemberLite>> {
        // Members are fetched only for a confirmed or signed application; otherwise it emits
        // success with no data.
        return if (application.isConfirmedOrSigned()) {
            fetchMemberLite(application?.id).map {
                Response2(1, it)
            }
        } else {
            Observable.just(Response2(1))
        }
    }

    private fun ChatRoomDetail?.isConfirmedOrSigned(): Boolean {
        // Because && binds tighter than ||, "signed" qualifies regardless of userRandomStatus,
        // while "confirmed" also requires userRandomStatus to be exactly true.
        return this != null &&
                (status == "confirmed" && userRandomStatus == true || status == "signed")
    }

    private fun fetchInviter(inviteCode: String?): Observable<Response2<InvitationStatus>> {
        // Code -1 marks that there was no invite code to look up, distinct from code 0 for a
        // failed lookup.
        return if (!inviteCode.isNullOrEmpty())
            Mentorflashtalkv3NetManager.getInstance().create(InviteCodeApi::class.java)
                .getInviteCodeInfo(null, inviteCode)
                .map { Response2(1, it) }.onErrorReturn { Response2(0) }
                .subscribeOn(Schedulers.io())
        else Observable.just(Response2(-1))
    }

    private fun fetchRoomDetail(chatId: String?): Observable<Response2<RoomBundle>> {
        // chatId is not checked for emptiness, and errors propagate into the caller's zip.
        return Mentorflashtalkv2NetManager.getInstance().create(RoomApi::class.java)
            .getRoomDetail(null, chatId).subscribeOn(Schedulers.io())
            .map { Response2(1, it) }
    }

    /**
     * Callers see three codes: 1 for success (data may still be null), 0 for an error swallowed by
     * onErrorReturn, and -1 for no invite code. isSuccess is true only for 1.
     */
    class Response2<T>(private val code: Int, val data:T? = null) {
        val isSuccess get() = code == 1
        val value: T? get() = data
    }

    /**
     * A null field means the fetch method that built this object never requested that piece, which
     * differs from a Response2 that is present but has null data.
     */
    data class MaskedBallInfo(
        val topicDetailResponse: Response2<TopicDetail2>? = null,
        val applicationDetailResponse: Response2<ChatRoomDetail>? = null,
        val appliedMembersResponse: Response2<List<UserInfo>>? = null,
        val topicCollectStateResponse: Response2<Boolean>? = null,
        val inviterResponse: Response2<InvitationStatus>? = null,
        val selfMemberResponse: Response2<MemberLite>? = null,
        val journalResponse: Response2<List<UserCard>>? = null,
        val roomDetailResp: Response2<RoomBundle>? = null,
        val newUserResp: Response2<Boolean>? = null
    ) {
        /**
         * Read-only aliases that return the constructor properties unchanged.
         */
        val topicDetail get() = topicDetailResponse
        val applicationDetail get() = applicationDetailResponse
        val appliedMembers get() = appliedMembersResponse
        val topicCollectState get() = topicCollectStateResponse
        val inviter get() = inviterResponse
        val selfMember get() = selfMemberResponse
        val journal get() = journalResponse
        val roomDetail get() = roomDetailResp
        val newUser get() = newUserResp
    }

}
