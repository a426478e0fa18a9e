/*
 * Holds the state of one chat room and the current user's place in it, and rebuilds derived data
 * whenever certain properties are assigned. Setting roomDetail recomputes the admin, the current
 * user id, index and nickname, the mute and invite flags, and the emchatId-keyed profile map.
 * Setting crowdMembers, agoraMembers, roomHangupList or chatCaptainList clears and refills that
 * property's own lookup map. Because refreshFromRoomDetail reads isCrowdMember and isTourist, set
 * those before roomDetail, and set crowdMembers after roomDetail so the tourist nickname lookup
 * sees the current user id.
 */
package com.dorveria.handshake.room.model

import android.util.SparseBooleanArray
import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.model4.ChatLimit
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.CountdownInfo
import com.dorveria.handshake.model4.IdListRequest
import com.dorveria.handshake.model4.ParlorInfo2
import com.dorveria.handshake.model4.QuestionPage
import com.dorveria.handshake.model4.RadioMember
import com.dorveria.handshake.model4.RoomBundle
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.device.DeviceInfoHelper
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.model.bus.ListMarker
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.model5.DiscountItem

class RoomState : ListMarker {

    /**
     * 当前问题
     */
    @SerializedName("room_current_question")
    var currentQuestion : QuestionPage? = null

    /**
     * 当前无主持，是否展示一次主持提示
     */
    @SerializedName("has_shown_without_admin_user_guide")
    var hasShownWithoutAdminUserGuide = false

    @SerializedName("user_card")
    var userCard : CardStats? = null

    @SerializedName("permission")
    var permission: ChatLimit? = null

    /**
     * 权益列表
     */
    @SerializedName("user_privilege_list")
    var userPrivilegeList: MutableList<DiscountItem>? = null

    /**
     * 是否是围观模式
     */
    @SerializedName("is_crowd_member")
    var isCrowdMember = false

    /**
     * 是否是游客
     */
    @SerializedName("is_tourist")
    var isTourist: Boolean = false

    @SerializedName("application_detail")
    var applicationDetail : ChatRoomDetail? = null

    /**
     * 房间实体
     */
    @SerializedName("room_detail")
    var roomDetail: RoomBundle? = null
        set(value) {
            field = value
            // Assigning a room rebuilds every user-related field from it; assigning null clears
            // adminUserId, sets existAdminUser to false and empties memberProfileMap, while
            // currentUserId is still resolved from the session or device.
            refreshFromRoomDetail(value)
        }

    /**
     * 主持 userId
     */
    @SerializedName("admin_user_id")
    var adminUserId: String? = null

    /**
     * 是否存在主持
     */
    @SerializedName("exist_admin_user")
    var existAdminUser: Boolean? = null

    /**
     * 当前User ID，围观模式时值可能为设备 ID
     */
    @SerializedName("current_user_id")
    var currentUserId: String? = null

    /**
     * 当前用户在群聊中的昵称
     */
    @SerializedName("current_user_nickname")
    var currentUserNickname: String? = null

    /**
     * 是否被禁言
     */
    @SerializedName("muted")
    var muted = false

    /**
     * 是否佳客
     */
    @SerializedName("is_good_user")
    var isGoodUser = false

    /**
     * 该用户是否可以拉好友（房间成员少于 6 人）
     */
    @SerializedName("can_invite_member")
    var canInviteMember = false

    /**
     * 是否已经为会客室的嘉宾点过赞
     */
    @SerializedName("has_liked_conference_member")
    var hasLikedConferenceMember: Boolean? = null

    /**
     * Agora 麦上用户列表
     */
    @SerializedName("agora_members")
    var agoraMembers: IdListRequest? = null
        set(value) {
            field = value
            // Clearing first drops ids from the previous assignment; null ids inside the list are
            // skipped, and a null value leaves the map empty.
            agoraMembersMap.clear()
            value?.ids?.forEach {
                it?.let {
                    agoraMembersMap.put(it, true)
                }
            }
        }

    /**
     * Hangup 列表
     */
    @SerializedName("room_hangup_list")
    var roomHangupList : List<CountdownInfo>? = null
        set(value) {
            field = value

            roomHangupMap.clear()

            value?.forEach {

                val userId = it?.userId ?: String()

                val time = it?.countdown ?: 0

                if (userId.isNotEmpty()) {
                    // Each user id maps to the wall-clock time of this assignment plus its
                    // countdown as a Long, so countdown 30 assigned at time T gives Pair(T, 30); a
                    // null or empty user id is dropped and a null countdown is stored as 0.
                    roomHangupMap[userId] = Pair(System.currentTimeMillis(), time.toLong())
                }

            }
        }

    /**
     * 房间成员资料，key 为 emchatId
     */
    @SerializedName("member_profile_map")
    val memberProfileMap = hashMapOf<String, RoomMember>()

    @SerializedName("crowd_members")
    var crowdMembers: ParlorInfo2? = null
        set(value) {
            field = value
            // The crowd nickname and the radio profile map are recomputed on each assignment.
            updateCrowdMembers(value)
        }

    @SerializedName("crowd_member_animated")
    var crowdMemberAnimated = false

    /**
     * 该状态是用来标记当前已经刷新过一次消息列表数据
     */
    @SerializedName("have_refreshed_message_list")
    var haveRefreshedMessageList = false

    /**
     * 是否存在房间问题列表
     */
    @SerializedName("exist_room_question_list")
    var existRoomQuestionList: Boolean? = null

    /**
     * Set by refreshFromRoomDetail to the current user's position among the room members, or -1
     * when the user is absent or there is no room.
     */
    @SerializedName("current_user_index")
    var currentUserIndex: Int = -1

    @SerializedName("agora_members_map")
    var agoraMembersMap: SparseBooleanArray = SparseBooleanArray(6)

    @SerializedName("room_hangup_map")
    var roomHangupMap: HashMap<String, Pair<Long, Long>> = HashMap()

    @SerializedName("room_hand_up_list")
    var roomHandUpList: MutableList<String> = arrayListOf()

    @SerializedName("radio_member_profile_map")
    val radioMemberProfileMap = hashMapOf<String, RadioMember>()

    /**
     * 房间的群队长，key 为 captainId
     */
    @SerializedName("chat_captain_map")
    val chatCaptainMap = hashMapOf<String, CaptainItem>()

    @SerializedName("chat_captain_list")
    var chatCaptainList: List<CaptainItem>? = null
        set(value) {
            field = value
            chatCaptainMap.clear()
            value?.forEach {
                val key = it?.captainId
                if (it != null && !key.isNullOrEmpty()) {
                    // Null items and empty captain ids are skipped; a repeated captainId keeps the
                    // later item.
                    chatCaptainMap[key] = it
                }
            }
        }

    /**
     * 是否可以在朋友圈发当前房间
     */
    @SerializedName("enable_record_moment")
    var enableRecordMoment: Boolean = true

    val crowdAudible: Boolean?
        get() {
            // "audible" and "open" count as audible and any other type does not; a missing crowd
            // room or type yields null, so callers can tell unknown from false.
            return when (this.crowdMembers?.room?.crowdType) {
                "audible", "open" -> true
                null -> null
                else -> false
            }
        }

    val isParlorRoom: Boolean?
        get() {
            // Only the "parlor" template type yields true; a missing room, topic or type yields
            // null.
            return when (this.roomDetail?.topic?.templateType) {
                "parlor" -> true
                null -> null
                else -> false
            }
        }

    /**
     * 在房间成员资料中查找 UserId-Id
     */
    fun findMemberProfile(userId: String): RoomMember? {
        // This is a linear search over the values because the map is keyed by emchatId, not
        // userId; it returns the first match or null.
        return memberProfileMap.values.firstOrNull { it.userId == userId }
    }

    fun refreshFromRoomDetail(detail: RoomBundle?) {
        // The first member with role "admin" becomes the admin; with none, adminUserId is null and
        // existAdminUser becomes false.
        this.adminUserId = detail?.members?.firstOrNull { it?.role == "admin" }?.userId
        this.existAdminUser = !this.adminUserId.isNullOrEmpty()

        // A crowd-mode tourist has no account, so the device id is used; everyone else uses the
        // logged-in account uid, which may be null.
        this.currentUserId = if (isCrowdMember && isTourist) {
            DeviceInfoHelper.getDeviceId()
        } else {
            UserSession.instance.account?.uid

        }

        // Members with empty ids are excluded so that a null currentUserId cannot match a member
        // that lacks an id.
        this.currentUserIndex = detail?.members?.indexOfFirst {
            !it?.userId.isNullOrEmpty() && it?.userId == currentUserId
        } ?: -1

        val currentMember = detail?.members?.firstOrNull {
            !it?.userId.isNullOrEmpty() && it?.userId == currentUserId
        }
        // Crowd tourists keep their existing nickname, which updateCrowdMembers sets; crowd
        // members with accounts take the account nickname; room members take their member
        // nickname, or null if they are not listed.
        this.currentUserNickname = if (isCrowdMember) {
            if (isTourist) {
                currentUserNickname
            } else {
                UserSession.instance.account?.nickname
            }
        } else {
            detail?.let { currentMember?.userNickname }
        }

        this.muted = currentMember?.status == "muted"
        this.isGoodUser = currentMember?.role == "good_user"
        // Fewer than six members allows inviting, so 5 gives true and 6 gives false; a room
        // without a member list counts as 0 and gives true, and no room gives false.
        canInviteMember = detail?.let { (it.members?.size ?: 0) < 6 } ?: false

        memberProfileMap.clear()
        detail?.members?.forEach {
            it?.userProfile?.emchatId?.let { emchatId ->
                if (it != null && emchatId.isNotEmpty()) {
                    memberProfileMap[emchatId] = it
                }
            }
        }
    }

    fun updateCrowdMembers(info: ParlorInfo2?) {
        this.currentUserNickname = if (isCrowdMember) {
            if (isTourist) {
                // Only crowd tourists look themselves up in the radio members by currentUserId; if
                // no match is found, the nickname becomes null.
                info?.radioMembers?.let {
                    it.firstOrNull { !it?.userId.isNullOrEmpty() && it?.userId == currentUserId }?.userNickname
                }
            } else {
                UserSession.instance.account?.nickname
            }
        } else {
            currentUserNickname
        }

        radioMemberProfileMap.clear()
        info?.radioMembers?.forEach {
            val emchatId = it?.chatId
            if (it != null && !emchatId.isNullOrEmpty()) {
                radioMemberProfileMap[emchatId] = it
            }
        }
    }

    // 围观可听、非围观成员，且无主持或当前用户为主持时成立
    fun isCardSpeakEligible(): Boolean {
        // existAdminUser must be exactly false; while it is still null, before any room is
        // assigned, only the admin check can pass, and that check compares against the account uid
        // rather than currentUserId.
        return this.crowdAudible == true && !this.isCrowdMember && (this.existAdminUser == false || this.isCurrentUserAdmin())
    }

    fun isDontNeedCardSpeak(): Boolean {
        // Privileges are matched by firstName; a null list gives false.
        return this.userPrivilegeList?.any { it?.firstName == "dont_need_card_speak" } == true
    }

    private fun isCurrentUserAdmin(): Boolean {
        val currentAdminUserId = adminUserId
        return !currentAdminUserId.isNullOrEmpty() && currentAdminUserId == UserSession.instance.account?.uid
    }

    fun canChangeRoom(): Boolean {
        return !this.isCrowdMember && hasFreeToChangeRoomPrivilege()
    }

    private fun hasFreeToChangeRoomPrivilege(): Boolean {
        return this.userPrivilegeList?.any { it?.firstName == "free_to_change_room" } == true
    }

}
