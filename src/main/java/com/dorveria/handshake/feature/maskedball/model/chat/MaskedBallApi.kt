package com.dorveria.handshake.feature.maskedball.model.chat

import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.ZipData3 as Triple
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.ApplicationApi
import com.dorveria.handshake.api2.ChatApi
import com.dorveria.handshake.api2.ChatTimeApi
import com.dorveria.handshake.api2.RoomApi
import com.dorveria.handshake.api2.RoomQuestionApi
import com.dorveria.handshake.model4.ActionRequest
import com.dorveria.handshake.model4.CancelRequest
import com.dorveria.handshake.model4.ChannelAuthInfo
import com.dorveria.handshake.model4.ChatDistribution
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.ChatSourceRequest
import com.dorveria.handshake.model4.CountdownInfo
import com.dorveria.handshake.model4.IdListRequest
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.MessageLimit
import com.dorveria.handshake.model4.OkFlag
import com.dorveria.handshake.model4.OpenStatus
import com.dorveria.handshake.model4.ParlorInfo2
import com.dorveria.handshake.model4.PartyMembers
import com.dorveria.handshake.model4.QuestionPage
import com.dorveria.handshake.model4.QuestionRequest
import com.dorveria.handshake.model4.QuestionSet
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.model4.RoomSnapshot
import com.dorveria.handshake.model4.ToUserRequest
import com.dorveria.handshake.model4.TopicDetail2
import com.dorveria.handshake.model4.UserIdsBody
import com.dorveria.handshake.network.api2.ApplicationApi as ApplicationV3Api
import com.dorveria.handshake.network.api2.RoomApi as RoomV3Api
import com.dorveria.handshake.model5.AgoraConference
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.UserIdList
import rx.Observable
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers

object MaskedBallApi {
/**
 * Get application members. Filter current user out if necessary.
 *
 * @param applicationId Application's id
 * @return Application members
 */
fun getApplicationRoomMembers(applicationId: String):
        Observable<List<RoomMember>?> {
    // Requests the member info with isPossibleChange set to true, then drops null entries, blank
    // ids and the current user.
    return getApplicationMemberInfo(applicationId, true).map(MemberListMapper)
}

/**
 * Get questions's list
 *
 * @param roomId Room's id
 * @param isAdmin Whether User is room admin
 * @param isOpen Whether room is open (true: open)
 */
fun getQuestionListForRoom(roomId: String,
                           isAdmin: Boolean,
                           isOpen: Boolean): Observable<QuestionSet?> {
    // Admins get questions only while the room is open; for a closed room they get null without
    // any request. Non-admins always fetch, whatever isOpen is.
    return if (isAdmin) {
        if (isOpen) {
            getQuestionList(roomId)
        } else {
            Observable.just(null)
        }
    } else {
        getQuestionList(roomId)
    }
}

/**
 * Change room's open status.
 *
 * @param roomId Room's id
 * @param isOpen Room is open or not.
 */
fun updateRoomMute(roomId: String, isOpen: Boolean): Observable<OkFlag> {
    // Each request here subscribes on the IO scheduler. Observing on another thread is left to the
    // caller.
    val api = RetrofitClient.getInstance().create(RoomQuestionApi::class.java)
    val openStatus = OpenStatus()
    openStatus.setOpened(isOpen)
    return api.closeQuestion(null, roomId, openStatus).subscribeOn(Schedulers.io())
}

/**
 * Get the application detail.
 *
 * @param applicationId Application's id.
 */
fun getApplicationDetail(applicationId: String):
        Observable<OkResponse> {
    // This is the network5 RetrofitClient, not the imported network4 one, hence the fully
    // qualified name.
    val originalApi = com.dorveria.handshake.network5.RetrofitClient.getInstance()
            .createService(ApplicationV3Api::class.java)
    return originalApi.quitApplication(null, applicationId)
            .subscribeOn(Schedulers.io())
}

/**
 * Sign the application.
 *
 * @param applicationId Application id.
 */
fun getApplicationStatus(applicationId: String): Observable<OkFlag> {
    val api = RetrofitClient.getInstance().create(ApplicationApi::class.java)
    return api.signApplication(null, applicationId).subscribeOn(Schedulers.io())
}

/**
 * Send friend request.
 *
 * @param friendId Friend's id
 */
fun sendFriendRequest(friendId: String): Observable<OkFlag> {
    val api = RetrofitClient.getInstance().create(ChatApi::class.java)
    val toUser = MessageLimit()
    toUser.setToUserId(friendId)
    return api.removeFromBlacklist(null, toUser).subscribeOn(Schedulers.io())
}

/**
 * Get [ChannelAuthInfo] for the application.
 *
 * @param applicationId Application's id
 */
fun getApplicationTopic(applicationId: String): Observable<ChannelAuthInfo> {
    val api = RetrofitClient.getInstance().create(ApplicationApi::class.java)
    return api.getAgoraConference(null, applicationId).subscribeOn(Schedulers.io())
}

/**
 * Get masked ball members.
 *
 * @param roomId Room's id
 */
fun getAgoraRoomMembers(roomId: String): Observable<IdListRequest?> {
    val currentState = ConferenceHelper.getCurrentState()
    // Current conference is this room: emit null.
    return if (currentState?.roomId == roomId) {
        Observable.just(null)
    } else {
        // The V3 room API returns UserIdList, which AgoraMapper wraps into the IdListRequest shape
        // used by fetchApplicationMembers.
        com.dorveria.handshake.network5.RetrofitClient.getInstance()
                .createService(RoomV3Api::class.java)
                .getAgoraRoomMembers(null, roomId)
                .subscribeOn(Schedulers.io())
                .map(AgoraMapper)
    }
}

/**
 * Get [ChannelAuthInfo] of the room.
 *
 * @param roomId Room's id
 */
fun getRoomDetail(roomId: String): Observable<ChannelAuthInfo> {
    // The V3 endpoint comes from the network5 client; RoomInfoMapper converts its AgoraConference
    // into the network4 ChannelAuthInfo model.
    val api = com.dorveria.handshake.network5.RetrofitClient.getInstance().createService(
            RoomV3Api::class.java)
    return api.getAgoraConference(null, roomId)
            .subscribeOn(Schedulers.io())
            .map(RoomInfoMapper)
}

/**
 * Combine room info and member list for room.
 *
 * @param roomId Room id.
 */
fun getRoomWithMembers(roomId: String): Observable<Pair<ParlorInfo2?, IdListRequest?>> {
    // zip emits once both sources have emitted and fails if either fails. A null from
    // getAgoraRoomMembers is passed through to RoomHeadZipper as a value. The cast widens the
    // inferred type to the declared nullable pair.
    return Observable.zip(
            getRoomHead(roomId),
            getAgoraRoomMembers(roomId),
            RoomHeadZipper
    ) as Observable<Pair<ParlorInfo2?, IdListRequest?>>
}

/**
 * Get crowd members.
 *
 * @param roomId Room's id
 */
fun getRoomHead(roomId: String): Observable<ParlorInfo2> {
    return RetrofitClient.getInstance()
            .create(RoomApi::class.java)
            .getCrowdMembers(null, roomId).subscribeOn(Schedulers.io())
}

/**
 * Get current question page of the room.
 *
 * @param roomId Room id
 */
fun getRoomConfig(roomId: String): Observable<QuestionPage> {
    return RetrofitClient.getInstance()
            .create(RoomQuestionApi::class.java)
            .getCurrentQuestion(null, roomId)
            .subscribeOn(Schedulers.io())
}

/**
 * Get hangup members. Emits null on error.
 *
 * @param roomId Room id
 */
fun getRoomMemberList(roomId: String): Observable<List<CountdownInfo>?> {
    // The third query argument is always passed as null here.
    return RetrofitClient.getInstance()
            .create(RoomApi::class.java)
            .getHangupMembers(null, roomId, null)
            .subscribeOn(Schedulers.io())
            .onErrorReturn(NullOnErrorFunc)
}

/**
 * Get questions' list for room.
 *
 * @param roomId Room id
 */
fun getQuestionList(roomId: String): Observable<QuestionSet?> {
    return RetrofitClient.getInstance()
            .create(RoomQuestionApi::class.java)
            .getRoomQuestions(null, roomId)
            .subscribeOn(Schedulers.io())
}

/**
 * True if the status is `confirmed` with user random status set, or the status is `signed`.
 */
private fun ChatRoomDetail?.isApplicationEffective(): Boolean {
    // userRandomStatus is compared with true, so a null flag counts as not tested. A null receiver
    // makes both checks false.
    val isUserTested = this != null
            && this.status == "confirmed"
            && this.userRandomStatus == true

    val isSigned = this != null && this.status == "signed"

    return isUserTested || isSigned
}

/**
 * Get [TopicDetail2] and the [ChatRoomDetail] linked with it.
 *
 * @param topicId Topic id.
 */
fun getTopicDetailWithOwner(topicId: String,
                            applicationId: String? = null,
                            memberId: String? = null,
                            inviteToken: String? = null):
        Observable<Pair<TopicDetail2?, ChatRoomDetail?>> {

    // Firstly, fetch topic and application id from server.
    return fetchTopicDetail(topicId, memberId, inviteToken)
            .flatMap { topicDetail ->
                val realApplicationId = topicDetail?.apply?.id
                // The application id carried by the topic wins over the applicationId argument.
                // Null and empty strings both count as absent. A null topicDetail also falls
                // through to the argument.
                if (!realApplicationId.isNullOrEmpty()) {
                    // Try getting app from topic.
                    fetchApplicationDetail(realApplicationId).map { Pair(topicDetail, it) }
                } else if (!applicationId.isNullOrEmpty()) {
                    // Try getting app from given applicationId.
                    fetchApplicationDetail(applicationId).map { Pair(topicDetail, it) }
                } else {
                    // Neither id is usable, so the application is null. topicDetail itself may be
                    // null too.
                    Observable.just(Pair(topicDetail, null))
                }
            }
}

/**
 * Get [TopicDetail2], [ChatRoomDetail] and [MemberLite] while topic
 * has application linked to it.
 *
 * @param topicId Topic id.
 */
fun getTopicWithApplication(topicId: String,
                            applicationId: String? = null,
                            memberId: String? = null,
                            inviteToken: String? = null): Observable<Triple<
        TopicDetail2?,
        ChatRoomDetail?,
        MemberLite?>> {

    // Firstly, fetch topic and application id from server.
    return fetchTopicDetail(topicId, memberId, inviteToken)
            .flatMap { topicDetail ->
                val realApplicationId = topicDetail?.apply?.id
                // Same precedence as getTopicDetailWithOwner: the topic's application id first,
                // then the argument.
                if (!realApplicationId.isNullOrEmpty()) {
                    // Try getting app from topic.
                    retrieveApplicationDetailWithOwner(realApplicationId).map {
                        Triple(topicDetail, it.first, it.second)
                    }
                } else if (!applicationId.isNullOrEmpty()) {
                    // Try getting app from given applicationId.
                    retrieveApplicationDetailWithOwner(applicationId).map {
                        Triple(topicDetail, it.first, it.second)
                    }
                } else {
                    // Without an application id, both the application and its member are null.
                    Observable.just(Triple(topicDetail, null, null))
                }
            }
}

/**
 * Get this applicant's info of application.
 *
 * @param applicationId Application id.
 */
fun getApplicationWithMembers(applicationId: String):
        Observable<Pair<RoomBundle?, IdListRequest?>> {
    // As in getRoomWithMembers, an error from either request fails the zipped stream. A null
    // member list from fetchApplicationMembers ends up as the second element.
    return Observable.zip(
            getApplicationHeader(applicationId),
            fetchApplicationMembers(applicationId),
            HeadAgoraZipper
    ) as Observable<Pair<RoomBundle?, IdListRequest?>>
}

/**
 * Get application's detail info, excluding total member set.
 *
 * @param applicationId Application id.
 */
fun getApplicationHeader(applicationId: String):
        Observable<RoomBundle> {
    val api = RetrofitClient.getInstance().create(RoomApi::class.java)
    // This returns the detail without the full member set; members come separately from
    // fetchApplicationMembers.
    return api.getRoomDetail(null, applicationId).subscribeOn(Schedulers.io())
}

/**
 * Get application's total members.
 */
fun fetchApplicationMembers(applicationId: String):
        Observable<IdListRequest?> {
    val currentState = ConferenceHelper.getCurrentState()
    // Current conference is this application: emit null.
    return if (currentState?.applicationId == applicationId) {
        Observable.just(null)
    } else {
        RetrofitClient.getInstance().create(RoomApi::class.java)
                .getAgoraRoomMembers(null, applicationId)
                .subscribeOn(Schedulers.io())
    }
}

/**
 * Delete chat by [chatId].
 *
 * @param chatId Chat id.
 */
fun getChatInfo(chatId: String): Observable<OkFlag> {
    val originalApi = RetrofitClient.getInstance().create(ChatApi::class.java)
    return originalApi.deleteChat(null, chatId)
            .subscribeOn(Schedulers.io())
}

/**
 * Update the remark for one chat friend.
 *
 * @param friendId Chat friend's id
 * @param remark Chat friend's new remark info.
 */
fun updateFriendRemark(friendId: String, remark: String?):
        Observable<OkFlag> {
    val originalApi = RetrofitClient.getInstance().create(ChatApi::class.java)
    val request = ChatSourceRequest()
    request.source = remark
    request.toUserId = friendId
    return originalApi.addToBlacklist(null, request)
            .subscribeOn(Schedulers.io())
}

/**
 * Add room [userIds] to join in chat activity with host.
 *
 * @param roomId Host room id.
 * @param userIds People need to join in chat activity.
 */
fun addRoomMembers(roomId: String, userIds: UserIdsBody):
        Observable<OkFlag> {
    val originalApi = RetrofitClient.getInstance().create(ChatApi::class.java)
    return originalApi.postRoomHello(null, roomId, userIds)
            .subscribeOn(Schedulers.io())
}

/**
 * Update current question.
 * @param questionId Question id, used while changing current question to next
 */
fun updateQuestion(roomId: String, questionId: String): Observable<OkFlag> {
    val api = RetrofitClient.getInstance().create(RoomQuestionApi::class.java)
    val request = QuestionRequest()
    request.questionId = questionId
    return api.nextQuestion(null, roomId, request)
            .subscribeOn(Schedulers.io())
}

/**
 * Change emcee name.
 *
 * @param changeName changeName request
 */
fun changeName(changeName: ToUserRequest):
        Observable<OkFlag> {

    val api = RetrofitClient.getInstance().create(ChatApi::class.java)
    return api.changeChatName(null, changeName).subscribeOn(Schedulers.io())
}

/**
 * Get [ChatDistribution] of the application.
 *
 * @param applicationId Application id.
 */
fun fetchRoomInfo(applicationId: String?):
        Observable<ChatDistribution> {
    val api = RetrofitClient.getInstance().create(ApplicationApi::class.java)
    return api.markLateJoined(null, applicationId).subscribeOn(Schedulers.io())
}

/**
 * Send [action] for this application.
 *
 * @param applicationId Application id.
 */
fun sendApplicationAction(applicationId: String, action: String):
        Observable<OkFlag> {
    val api = RetrofitClient.getInstance().create(ChatTimeApi::class.java)
    val body = ActionRequest()
    body.setAction(action)

    return api.updateChatTime(null, applicationId, body)
            .subscribeOn(Schedulers.io())
}

/**
 * Cancel application.
 *
 * @param applicationId Application's id
 * @param cancelType Cancellation type
 */
fun cancelApplication(applicationId: String, cancelType: String):
        Observable<OkFlag> {
    val body = CancelRequest()
    body.setCancelType(cancelType)
    return RetrofitClient.getInstance().create(ApplicationApi::class.java).
            cancelApplication(null, applicationId, body).subscribeOn(Schedulers.io())
}

/**
 * Get single [ChatRoomDetail].
 *
 * @param applicationId Application id.
 */
fun fetchApplicationDetail(applicationId: String):
        Observable<ChatRoomDetail> {
    return RetrofitClient.getInstance()
            .create(ApplicationApi::class.java)
            .getApplication(null, applicationId).subscribeOn(Schedulers.io())
}

/**
 * Retrieve a chat room detail and the party owner.
 *
 * @param applicationId Application id.
 */
fun retrieveApplicationDetailWithOwner(applicationId: String):
        Observable<Pair<ChatRoomDetail?, MemberLite?>> {

    return fetchApplicationDetail(applicationId)
            .flatMap { chatRoomDetail ->

                // Check this application to tell whether need to get
                // owner info.
                if (chatRoomDetail.isApplicationEffective()) {
                    // This may still emit null when the current user is not among the application
                    // members.
                    fetchMemberLite(applicationId).map {
                        Pair(chatRoomDetail, it)
                    }
                } else {
                    Observable.just(Pair(chatRoomDetail, null))
                }

            }
}

/**
 * Fetch the current user's [MemberLite] of the application.
 */
private fun fetchMemberLite(applicationId: String):
        Observable<MemberLite?> {
    // The request returns all application members, and CurrentMemberFinder keeps only the current
    // user's entry.
    return RetrofitClient.getInstance().create(ApplicationApi::class.java)
            .getApplicationMembers(null, applicationId).subscribeOn(Schedulers.io())
            .map(CurrentMemberFinder)
}

/**
 * Get room's topic and members without current user.
 *
 * @param applicationId Application's id
 * @return Topic and members
 */
fun getApplicationRoomMemberPair(applicationId: String):
        Observable<Pair<TopicDetail2?, List<RoomMember>?>> {
    // Uses the same request as getApplicationRoomMembers, keeping the topic alongside the filtered
    // members.
    return getApplicationMemberInfo(applicationId, true).map(MemberPairMapper)
}

/**
 * Get [RoomSnapshot] of the application.
 *
 * @param applicationId Application's id
 * @param isPossibleChange Is room members possible to change or not.
 * @return Topic and members
 */
fun getApplicationMemberInfo(applicationId: String, isPossibleChange: Boolean):
        Observable<RoomSnapshot> {
    return RetrofitClient.getInstance().create(RoomApi::class.java)
            .getRoomMembers(null, applicationId, isPossibleChange)
            .subscribeOn(Schedulers.io())
}

/**
 * Remove null items, items without user id and current user from [RoomMember] list.
 */
private fun List<RoomMember?>.removeCurrentUser():
        List<RoomMember> {
    return filterNotNull().filter {
        // Blank user ids are dropped before the uid comparison. With no account, uid is null, so
        // every member with a user id is kept.
        !it.userId.isNullOrEmpty() && it.userId != UserSession.getAccount()?.uid
    }
}

/**
 * Transform [PartyMembers]
 * return to current [MemberLite].
 */
private object CurrentMemberFinder : Func1<PartyMembers, MemberLite?> {
    override fun call(t: PartyMembers): MemberLite? {
        var current: MemberLite? = null
        // Every member is checked and the last match wins when several share the uid. With no
        // account, uid is null and a member whose userId is null would match.
        t.members.forEach { member ->
            if (member.userId == UserSession.getAccount()?.uid) {
                current = member
            }
        }

        return current
    }
}

/**
 * Clear all members except from current user.
 */
private object MemberListMapper : Func1<RoomSnapshot?, List<RoomMember>?> {
    override fun call(t: RoomSnapshot?): List<RoomMember>? {
        // Emits null when the snapshot or its member list is null, and an empty list when everyone
        // is filtered out.
        return t?.members?.removeCurrentUser()
    }
}

private object RoomInfoMapper : Func1<AgoraConference?, ChannelAuthInfo> {
    override fun call(t: AgoraConference?): ChannelAuthInfo {
        // A null conference still yields a ChannelAuthInfo, with every field null, so subscribers
        // never receive null here.
        val info = ChannelAuthInfo()
        info.accountId = t?.accountId
        info.channelId = t?.channelId
        info.setEmchatId(t?.emchatId)
        info.token = t?.token

        return info
    }
}

private object AgoraMapper : Func1<UserIdList?, IdListRequest> {
    override fun call(t: UserIdList?): IdListRequest {
        // A null UserIdList becomes an IdListRequest with null ids rather than a null result.
        return IdListRequest().apply { ids = t?.aIds }
    }
}

private object HeadAgoraZipper : Func2<RoomBundle?, IdListRequest?,
        Pair<RoomBundle?, IdListRequest?>> {
    override fun call(head: RoomBundle?,
                      agoraMembers: IdListRequest?):
            Pair<RoomBundle?, IdListRequest?> {
        return Pair(head, agoraMembers)
    }
}

private object RoomHeadZipper : Func2<ParlorInfo2?, IdListRequest?,
        Pair<ParlorInfo2?, IdListRequest?>> {
    override fun call(head: ParlorInfo2?,
                      agoraMembers: IdListRequest?):
            Pair<ParlorInfo2?, IdListRequest?> {
        return Pair(head, agoraMembers)
    }
}

private object NullOnErrorFunc : Func1<Throwable, List<CountdownInfo>?> {
    /**
     * Any error becomes a null item and the stream completes normally. Subscribers cannot tell a
     * failed request from a null body.
     */
    override fun call(t: Throwable?): List<CountdownInfo>? = null
}

/**
 * Translate [RoomSnapshot] into [TopicDetail2]
 * and [RoomMember] list.
 */
private object MemberPairMapper : Func1<RoomSnapshot?,
        Pair<TopicDetail2?, List<RoomMember>?>> {
    override fun call(t: RoomSnapshot?):
            Pair<TopicDetail2?, List<RoomMember>?> {

        // Topic and members are null independently: a null snapshot nulls both, a null member list
        // nulls only the second.
        val topic = t?.topic

        val members = t?.members?.removeCurrentUser()

        return Pair(topic, members)
    }

}
}
