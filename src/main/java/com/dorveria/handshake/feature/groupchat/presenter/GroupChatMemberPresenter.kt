/*
 * Keeps a group chat's member lists in step with server data and chat messages, and saves them to
 * the conference record. fetchMembers asks for a room header, either by application id or by room
 * id, and the matching Action1 builds an ExtraInfo from the reply and hands the members to
 * saveMembersToRealm. That method adds unseen users to allUserList, copies users into the current
 * lists and saves the record. handleMessages and removeMember change the same three lists, which
 * belong to the caller or the current conference, when members join or leave, and each writes a
 * "member_join" or "member_exit" moment. Saves run on the io scheduler, and errors go to
 * IgnoreThrowableAction.
 */
package com.dorveria.handshake.feature.groupchat.presenter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.common.model.action.EmptyAction
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.feature.maskedball.model.chat.MaskedBallApi
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import com.dorveria.handshake.feature.moment.database.realm.model.ExtraInfo
import com.dorveria.handshake.model4.ParlorInfo2
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.RoomMember
import java.util.Date
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Holds no state of its own: every list it changes is passed in by the caller or read from
 * ConferenceHelper's current conference.
 */
object GroupChatMemberPresenter {

    fun fetchGroupChatInfo(conferenceId: String?, chatId: String?) {
        // Both ids are required; if either is null or empty, nothing is saved.
        if (conferenceId.isNullOrEmpty() || chatId.isNullOrEmpty()) return
        // Only writes the chat id onto the record for this conference id, with no-op success and
        // error actions, so the caller gets no result.
        com.dorveria.handshake.feature.moment.database.realm.conference.saveConferenceRecord(
                id = conferenceId,
                emChatId = chatId
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EmptyAction(), IgnoreThrowableAction())
    }

    fun fetchMembers(
            applicationId: String?,
            roomId: String?,
            conferenceId: String,
            allUserList: MutableList<ConferenceUser>,
            currentUserList: MutableList<ConferenceUser>,
            currentUserUUIDList: MutableList<String>
    ) {
        // The application id wins: when both ids are set, only the application header is
        // requested, and when neither is set, nothing happens.
        if (!applicationId.isNullOrEmpty()) {
            MaskedBallApi.getApplicationHeader(applicationId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            MemberListAction(
                                    allUserList,
                                    currentUserList,
                                    currentUserUUIDList,
                                    conferenceId,
                                    applicationId
                            ),
                            IgnoreThrowableAction()
                    )
        } else if (!roomId.isNullOrEmpty()) {
            MaskedBallApi.getRoomHead(roomId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            MaskedBallMemberAction(
                                    allUserList,
                                    currentUserList,
                                    currentUserUUIDList,
                                    conferenceId,
                                    roomId
                            ),
                            IgnoreThrowableAction()
                    )
        }
    }

    /**
     * Handles the application-id reply and passes applicationId on, which saveMembersToRealm
     * stores as the record's emChatId.
     */
    private class MemberListAction(
            private val allUserList: MutableList<ConferenceUser>,
            private val currentUserList: MutableList<ConferenceUser>,
            private val currentUserUuidList: MutableList<String>,
            private val conferenceId: String,
            private val applicationId: String
    ) : Action1<RoomBundle> {
        /**
         * A null bundle leaves roomMembers null, so no users are added, yet saveMembersToRealm
         * still copies existing users into the current lists and saves the record.
         */
        override fun call(bundle: RoomBundle?) {
            val topic = bundle?.topic
            val topicName = topic?.name
            val roomMembers = bundle?.members
            // Taken from the reply, so it is null when the reply has no room.
            val roomId = bundle?.room?.id
            val extra = ExtraInfo().apply {
                this.topicId = topic?.id
                this.topicName = topic?.name
                this.templateType = topic?.templateType
                // The owner is the first member whose role is exactly "admin"; with no such
                // member, ownerId stays null.
                this.ownerId = roomMembers?.find { member ->
                    member?.role == "admin"
                }?.userId
                this.topicSort = topic?.crowdType
                this.roomId = roomId
                this.startTime = topic?.dateStarted
                this.chatDuration = topic?.duration
            }
            saveMembersToRealm(
                    roomMembers,
                    allUserList,
                    currentUserList,
                    currentUserUuidList,
                    conferenceId,
                    applicationId,
                    roomId,
                    topicName,
                    extra
            )
        }
    }

    /**
     * Handles the room-id reply: the record's roomId is the requested id, extra.roomId comes from
     * the reply, and no application id is passed.
     */
    private class MaskedBallMemberAction(
            private val allUserList: MutableList<ConferenceUser>,
            private val currentUserList: MutableList<ConferenceUser>,
            private val currentUserUuidList: MutableList<String>,
            private val conferenceId: String,
            private val roomId: String
    ) : Action1<ParlorInfo2> {
        override fun call(parlorInfo: ParlorInfo2?) {
            val topic = parlorInfo?.topic
            val topicName = topic?.name
            val roomMembers = parlorInfo?.members
            val extra = ExtraInfo().apply {
                this.topicId = topic?.id
                this.topicName = topic?.name
                this.templateType = topic?.templateType
                this.ownerId = roomMembers?.find { member ->
                    member?.role == "admin"
                }?.userId
                this.topicSort = topic?.crowdType
                this.roomId = parlorInfo?.room?.id
                this.startTime = topic?.dateStarted
                this.chatDuration = topic?.duration
            }
            saveMembersToRealm(
                    roomMembers,
                    allUserList,
                    currentUserList,
                    currentUserUuidList,
                    conferenceId,
                    null,
                    roomId,
                    topicName,
                    extra
            )
        }
    }

    /**
     * Messages are handled only when they are addressed to the current conference's chat id. With
     * no current conference, chatId is null and only messages with a null recipient pass.
     */
    fun handleMessages(messages: List<EMMessage?>?) {
        val chatId = ConferenceHelper.getCurrentConference()?.chatId
        messages?.forEach { message ->
            if (message?.to == chatId) {
                val conferenceOp = message?.getStringAttribute("gk_conference_op", null)
                // Only the "room_member_changed" operation is acted on; messages with any other
                // value, or none, are skipped.
                when (conferenceOp) {
                    "room_member_changed" -> {
                        message?.let { handleMemberChangeMessage(it) }
                    }
                }
            }
        }
    }

    /**
     * Acts only when role is "member" and typo is one of the five join kinds below; any other pair
     * is ignored.
     */
    private fun handleMemberChangeMessage(message: EMMessage) {
        val role = message.getStringAttribute("role", null)
        val typo = message.getStringAttribute("typo", null)
        val members = message.getStringAttribute("members", null)
        when (role) {
            "member" -> {
                when (typo) {
                    "invite_radio_joined",
                    "invite_joined",
                    "change_room",
                    "speak_card",
                    "late_joined" -> {
                        // Missing or malformed JSON yields null. recordMemberJoin then adds
                        // nobody, but it still saves the record and a moment with an empty join
                        // list.
                        val roomMembers = try {
                            Gson().fromJson<List<RoomMember?>>(
                                    members,
                                    MemberListTypeToken().type
                            )
                        } catch (e: Exception) {
                            null
                        }
                        // The conference is read again here, so if none is current when the
                        // message arrives, the join is dropped.
                        val conference = ConferenceHelper.getCurrentConference()
                        if (conference != null) {
                            recordMemberJoin(
                                    roomMembers,
                                    conference.allUserList,
                                    conference.currentUserList,
                                    conference.currentUserUuidList,
                                    conference.estimateCurrentTime(),
                                    conference.conferenceId
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same five-field filter and uuid dedupe as saveMembersToRealm. For example, if the
     * current list holds uuid A and the message brings A and B, then B is appended to the current
     * list, currentUserUuidList and joinUuidList, and A is skipped.
     */
    private fun recordMemberJoin(
            roomMembers: List<RoomMember?>?,
            allUserList: MutableList<ConferenceUser>,
            currentUserList: MutableList<ConferenceUser>,
            currentUserUuidList: MutableList<String>,
            joinTime: Date,
            conferenceId: String?
    ) {
        val joinUuidList = mutableListOf<String>()
        roomMembers?.forEach { member ->
            val memberId = member?.userId
            val agoraId = member?.aId?.toString()
            val emChatId = member?.userProfile?.emchatId
            val nickname = member?.userNickname
            val avatar = member?.userAvatar
            // A member missing any of id, agora id, chat id, nickname or avatar is skipped without
            // a uuid.
            if (!memberId.isNullOrEmpty() && !agoraId.isNullOrEmpty() && !emChatId.isNullOrEmpty() &&
                    !nickname.isNullOrEmpty() && !avatar.isNullOrEmpty()
            ) {
                val uuid = ConferenceUser.generateUuid(
                        memberId,
                        agoraId,
                        emChatId,
                        nickname,
                        avatar
                )
                // A null or empty uuid cannot be matched against the lists, so the member is
                // skipped.
                if (uuid.isNullOrEmpty()) {
                    return@forEach
                }
                if (allUserList.none { user -> user.uuid == uuid }) {
                    // This object is separate from the one added to currentUserList, so edits to
                    // one list's entry do not show in the other.
                    allUserList.add(
                            ConferenceUser().apply {
                                this.userId = memberId
                                this.agoraId = agoraId
                                this.emChatId = emChatId
                                this.nickname = nickname
                                this.avatar = avatar
                                this.uuid = uuid
                            }
                    )
                }
                if (currentUserList.none { user -> user.uuid == uuid }) {
                    currentUserList.add(
                            ConferenceUser().apply {
                                this.userId = memberId
                                this.agoraId = agoraId
                                this.emChatId = emChatId
                                this.nickname = nickname
                                this.avatar = avatar
                                this.uuid = uuid
                            }
                    )
                    // The uuid list and joinUuidList grow only with users new to currentUserList,
                    // which keeps them the same length as the user entries added.
                    currentUserUuidList.add(uuid)
                    joinUuidList.add(uuid)
                }
            }
        }
        // This save starts before the null check below, so it runs even when conferenceId is null.
        com.dorveria.handshake.feature.moment.database.realm.conference.saveConferenceRecord(
                id = conferenceId,
                userList = allUserList
        )
                .subscribeOn(Schedulers.io())
                .subscribe(MemberLoadCallback, IgnoreThrowableAction())
        com.dorveria.handshake.feature.moment.database.realm.conference.saveMomentObservable(
                dateCreated = joinTime,
                conferenceId = conferenceId ?: return,
                action = "member_join",
                users = currentUserList,
                userUuids = currentUserUuidList,
                actionUsers = joinUuidList
        )
                .subscribeOn(Schedulers.io())
                .subscribe(MemberJoinCallback, IgnoreThrowableAction())
    }

    /**
     * Only the current conference is changed, and only when its chat id equals chatId and emChatId
     * is not empty.
     */
    fun removeMember(
            chatId: String?,
            emChatId: String?
    ) {
        val conference = ConferenceHelper.getCurrentConference() ?: return
        if (conference.chatId != chatId) return
        if (emChatId.isNullOrEmpty()) return
        // 删减用户
        val removedUser = conference.currentUserList.find { user -> user.emChatId == emChatId }
        if (removedUser != null) {
            conference.currentUserList.remove(removedUser)
            val removedUserUuid = removedUser.uuid
            // A user with no uuid is still dropped from currentUserList, but the uuid list is not
            // touched and no "member_exit" moment is written.
            if (removedUserUuid.isNullOrEmpty()) return
            conference.currentUserUuidList.remove(removedUserUuid)
            // The moment records the remaining users after removal, with the leaver as the only
            // action user.
            com.dorveria.handshake.feature.moment.database.realm.conference.saveMomentObservable(
                    dateCreated = conference.estimateCurrentTime(),
                    conferenceId = conference.conferenceId,
                    action = "member_exit",
                    users = conference.currentUserList,
                    userUuids = conference.currentUserUuidList,
                    actionUsers = listOf(removedUserUuid)
            )

                    .subscribeOn(Schedulers.io())
                    .subscribe(MemberExitCallback, IgnoreThrowableAction())
        }
    }

    /**
     * Works in two passes: first it appends unseen members to allUserList, then it syncs the
     * current lists from the whole of allUserList before saving.
     */
    private fun saveMembersToRealm(
            roomMembers: List<RoomMember?>?,
            allUserList: MutableList<ConferenceUser>,
            currentUserList: MutableList<ConferenceUser>,
            currentUserUuidList: MutableList<String>,
            conferenceId: String?,
            applicationId: String?,
            roomId: String?,
            topicName: String?,
            extra: ExtraInfo
    ) {
        roomMembers?.forEach { member ->
            val memberId = member?.userId
            val agoraId = member?.aId?.toString()
            val emChatId = member?.userProfile?.emchatId
            val nickname = member?.userNickname
            val avatar = member?.userAvatar
            if (!memberId.isNullOrEmpty() && !agoraId.isNullOrEmpty() && !emChatId.isNullOrEmpty() &&
                    !nickname.isNullOrEmpty() && !avatar.isNullOrEmpty()
            ) {
                val uuid = ConferenceUser.generateUuid(
                        memberId,
                        agoraId,
                        emChatId,
                        nickname,
                        avatar
                )
                if (uuid.isNullOrEmpty()) {
                    return@forEach
                }
                // Dedupe is by uuid only, so a member whose profile fields changed gets a new uuid
                // and a second entry.
                if (allUserList.none { user -> user.uuid == uuid }) {
                    allUserList.add(
                            ConferenceUser().apply {
                                this.userId = memberId
                                this.agoraId = agoraId
                                this.emChatId = emChatId
                                this.nickname = nickname
                                this.avatar = avatar
                                this.uuid = uuid
                            }
                    )
                }
            }
        }
        // Copies each entry of allUserList whose uuid is not yet in currentUserList into both
        // current lists, including entries that were in allUserList before this call, not only
        // the members added above. Each user's uuid is appended in the same step, so both current
        // lists grow by the same count.
        allUserList.forEach { user ->
            if (currentUserList.none { current -> current.uuid == user.uuid }) {
                // The same object is shared by allUserList and currentUserList here, unlike in
                // recordMemberJoin.
                currentUserList.add(user)
                // Every allUserList entry, including ones that were there before this call, must
                // already carry a uuid, because !! throws NullPointerException on null.
                currentUserUuidList.add(user.uuid!!)
            }
        }
        // emChatId is given the application id, which is null on the room-id path, and topicSort
        // is given the topic name, while extra.topicSort holds crowdType.
        com.dorveria.handshake.feature.moment.database.realm.conference.saveConferenceRecord(
                id = conferenceId,
                emChatId = applicationId,
                roomId = roomId,
                topicSort = topicName,
                userList = allUserList,
                extraInfo = extra
        )
                .subscribeOn(Schedulers.io())
                .subscribe(MemberSaveCallback, IgnoreThrowableAction())
    }

    /**
     * Empty success action: the save result is ignored.
     */
    private object MemberSaveCallback : Action1<Boolean> {
        override fun call(saved: Boolean?) {
        }
    }

    private object MemberLoadCallback : Action1<Boolean> {
        override fun call(saved: Boolean?) {
        }
    }

    private object MemberExitCallback : Action1<Boolean> {
        override fun call(removed: Boolean?) {
        }
    }

    private object MemberJoinCallback : Action1<Boolean> {
        override fun call(saved: Boolean?) {
        }
    }

    /**
     * Subclassing TypeToken keeps the generic List<RoomMember?> type, which erasure would
     * otherwise hide from Gson.
     */
    class MemberListTypeToken : TypeToken<List<RoomMember?>>()
}
