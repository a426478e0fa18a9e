/*
 * Room state from the server for a blind-date session: the room, its members, audience
 * applications, permissions and cards. Assigning roomMembers recomputes the cupid, the guest list
 * and the current user's role flags from the member list and the logged-in uid. The lookup methods
 * below read those derived values. Gson fills fields by reflection, so after parsing, the derived
 * values hold whatever the JSON sent under their own keys. They are recomputed only when
 * roomMembers is assigned in code.
 */
package com.dorveria.handshake.board.data

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.model3.CountdownRoom
import com.dorveria.handshake.model3.MembersResponse
import com.dorveria.handshake.model3.MuteStatus
import com.dorveria.handshake.model3.PaidApplication
import com.dorveria.handshake.model3.RoomMemberInfo
import com.dorveria.handshake.common.model.bus.ListMarker
import com.dorveria.handshake.model4.CardStats
import com.dorveria.handshake.feature.blinddate.controller.BlindDateConferenceHelper
import com.dorveria.handshake.feature.common.model.helper.UserSession

class BlindDateRoomInfo : ListMarker {
    @SerializedName("room")
    var room: CountdownRoom? = null

    @SerializedName("room_members")
    var roomMembers: MembersResponse? = null
        set(value) {
            field = value
            // Derive the cupid, the guest list and the current user's roles from the members
            cupid = field?.members?.firstOrNull { it?.role == "cupid" }
            // Null entries are kept, because null != "cupid" is true.
            guestList = field?.members?.filter { it?.role != "cupid" }?.toList()

            val currentAccountId = UserSession.getAccount()?.uid
            // Example: uid "u1" with members [u2 as cupid, u1 as guest] gives isCupid false,
            // isGuest true, isAudience false and isBroadcaster true. An empty uid makes every flag
            // false.
            isCupid = !currentAccountId.isNullOrEmpty() && field?.members?.any {
                it?.userId == currentAccountId && it.role == "cupid"
            } == true
            isSpecialGuest = !currentAccountId.isNullOrEmpty() && field?.members?.any {
                it?.userId == currentAccountId && it.role == "special_guest"
            } == true
            isGuest = !currentAccountId.isNullOrEmpty() && field?.members?.any {
                it?.userId == currentAccountId && it.role == "guest"
            } == true
            // With a non-empty uid and a null member list, any yields null, so isAudience is true
            // and isBroadcaster is false.
            isAudience = !currentAccountId.isNullOrEmpty() && field?.members?.any {
                it?.userId == currentAccountId
            } != true
            isBroadcaster = !currentAccountId.isNullOrEmpty() && field?.members?.any {
                it?.userId == currentAccountId
            } == true
        }

    @SerializedName("cupid")
    var cupid: RoomMemberInfo? = null
        private set

    @SerializedName("guest_list")
    var guestList: List<RoomMemberInfo?>? = null
        private set

    @SerializedName("is_cupid")
    var isCupid: Boolean? = null
        private set

    @SerializedName("is_special_guest")
    var isSpecialGuest: Boolean? = null
        private set

    @SerializedName("is_guest")
    var isGuest: Boolean? = null
        private set

    @SerializedName("is_audience")
    var isAudience: Boolean? = null
        private set

    @SerializedName("is_broadcaster")
    var isBroadcaster: Boolean = false
        private set

    @SerializedName("permission")
    var permission: MuteStatus? = null

    @SerializedName("audience_member_list")
    var audienceMemberList: List<PaidApplication?>? = null

    @SerializedName("is_time_passed_for_audience")
    var isTimePassedForAudience: Boolean = false

    @SerializedName("user_card")
    var userCard: CardStats? = null

    @SerializedName("chat_captain_list")
    var chatCaptainList: List<CaptainItem>? = null

    fun getRoomId(): String? {
        return room?.chatId
    }

    /**
     * Returns null when nobody is logged in, or when the uid has no entry in audienceMemberList.
     */
    fun getCurrentAudience(): PaidApplication? {
        val currentAccountId = UserSession.getAccount()?.uid
        return if (currentAccountId.isNullOrEmpty()) {
            null
        } else {
            audienceMemberList?.find { it?.userId == currentAccountId }
        }
    }

    /**
     * Keeps non-null guests with gender 0 whose account id has a render view. Returns null when guestList
     * is null.
     */
    fun getGuestsOnScreen(): List<RoomMemberInfo?>? {
        // renderViews is indexed by accountId, not userId. A guest whose id is null, or has no
        // entry, is left out.
        return BlindDateConferenceHelper.renderViews.let { renderViews ->
            guestList?.filter {
                it != null && it.userInfo?.gender == 0 && it.accountId?.let { id -> renderViews[id] } != null
            }
        }?.toList()
    }

    fun getRoleLabel(): String {
        // Checked in order: cupid, special guest, guest. Any other case, including all flags null,
        // falls back to the audience label.
        return if (isCupid == true) "丘比特" else if (isSpecialGuest == true) "主宾" else if (isGuest == true) "嘉宾" else "旁听"
    }

    fun isSmallRoom(): Boolean {
        // Example: 3 guests gives true and 4 gives false. A null guestList counts as not small.
        return guestList?.size?.let { it < 4 } ?: false
    }

    /**
     * Returns null when the user is not found or has a role outside the three listed.
     */
    fun getRoleLabelOf(userId: String?): String? {
        if (userId.isNullOrEmpty()) return null
        val guest = findGuestById(userId) ?: return null
        return when (guest.role) {
            "cupid" -> "丘比特"
            "special_guest" -> "主宾"
            "guest" -> "嘉宾"
            else -> null
        }
    }

    fun findGuestById(userId: String?): RoomMemberInfo? {
        if (userId.isNullOrEmpty()) return null
        // Cupid is checked first because the guestList setter excludes the cupid.
        return if (cupid?.userId == userId) cupid else guestList?.find { it?.userId == userId }
    }
}
