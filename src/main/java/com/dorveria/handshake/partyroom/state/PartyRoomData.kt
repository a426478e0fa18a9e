/*
 * Plain Gson-mapped holder with the same serialized fields as PartyRoomDetail. Its properties have
 * no custom setters, so memberLiteMap and chatCaptainMap are filled only by deserialization or by
 * callers. They are not kept in step with partyMembers or chatCaptainList.
 */
package com.dorveria.handshake.partyroom.state

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.MemberLite
import com.dorveria.handshake.model4.PartyMembers
import com.dorveria.handshake.boards.model.CaptainItem
import com.dorveria.handshake.common.model.bus.ListMarker

class PartyRoomData : ListMarker {
    @SerializedName("application_detail")
    var applicationDetail: ChatRoomDetail? = null

    @SerializedName("talking_left_milliseconds")
    var talkingLeftMilliseconds: Long = 0

    @SerializedName("party_members")
    var partyMembers: PartyMembers? = null

    @SerializedName("chat_captain_list")
    var chatCaptainList: List<CaptainItem>? = null

    @SerializedName("have_refreshed_message_list")
    var haveRefreshedMessageList: Boolean = false

    @SerializedName("member_lite_map")
    val memberLiteMap = HashMap<String, MemberLite>()

    @SerializedName("chat_captain_map")
    val chatCaptainMap = HashMap<String, CaptainItem>()
}
