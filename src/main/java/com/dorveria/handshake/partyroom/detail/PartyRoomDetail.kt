/*
 * Gson-mapped party room detail that also keeps two lookup maps: members by emUserName and
 * captains by captainId. Each map is rebuilt in full whenever its source list is assigned, so it
 * mirrors the last assignment, and entries with null or empty keys are left out.
 */
package com.dorveria.handshake.partyroom.detail

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.PartyMembers
import com.dorveria.handshake.model5.DiscountItem
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.model.bus.ListMarker

class PartyRoomDetail : ListMarker {
    @SerializedName("application_detail")
    var applicationDetail: ChatRoomDetail? = null

    @SerializedName("talking_left_milliseconds")
    var talkingLeftMilliseconds: Long = 0

    /**
     * 设置时会按 emchatId 重建 memberLiteMap
     */
    @SerializedName("party_members")
    var partyMembers: PartyMembers? = null
        set(value) {
            field = value
            // Cleared first so members from an earlier assignment don't linger; assigning null
            // leaves the map empty.
            memberLiteMap.clear()
            value?.members?.forEach {
                if (it != null) {
                    it.emUserName?.let { emchatId ->
                        if (emchatId.isNotEmpty()) {
                            // A later member with the same emUserName replaces an earlier one; for
                            // example, two entries keyed "a" leave only the second.
                            memberLiteMap[emchatId] = it
                        }
                    }
                }
            }
        }

    @SerializedName("chat_captain_list")
    var chatCaptainList: List<CaptainItem>? = null
        set(value) {
            field = value
            chatCaptainMap.clear()
            value?.forEach {
                it?.captainId?.let { captainId ->
                    if (captainId.isNotEmpty()) {
                        // Duplicate captain ids follow the same rule, where the last one wins.
                        chatCaptainMap[captainId] = it
                    }
                }
            }
        }

    @SerializedName("have_refreshed_message_list")
    var haveRefreshedMessageList: Boolean = false

    @SerializedName("user_privilege_list")
    var userPrivilegeList: List<DiscountItem>? = null

    @SerializedName("member_lite_map")
    val memberLiteMap = HashMap<String, MemberLite>()

    @SerializedName("chat_captain_map")
    val chatCaptainMap = HashMap<String, CaptainItem>()
}
