/*
 * Extends the list model for room members with the room context, the user's nickname, application
 * details and a chosen set of members. The selection is exposed as a read-only List, but addMember
 * and removeMember change it by casting it to ArrayList.
 */
package com.dorveria.handshake.feature.maskedball.model.datahelper

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.ChatRoomDetail
import com.dorveria.handshake.model4.RoomDetail
import com.dorveria.handshake.model4.RoomMember

class MemberSelectionData : ListModel<RoomMember>() {

    @SerializedName("my_nick_name")
    var myNickName: String? = null

    @SerializedName("room")
    var room: RoomDetail? = null

    @SerializedName("selected_members")
    var selectedMembers: List<RoomMember>? = null
        private set

    @SerializedName("application_detail")
    var applicationDetail: ChatRoomDetail? = null

    override fun clear() {
        super.clear()
        room = null
        (selectedMembers as? ArrayList<RoomMember>)?.clear()
        selectedMembers = null
        applicationDetail = null
    }

    fun addMember(member: RoomMember): Boolean {
        // A new list is made when there is none or it is empty, so the first add always starts
        // from a fresh ArrayList.
        if (selectedMembers == null || selectedMembers!!.isEmpty()) {
            selectedMembers = ArrayList(2)
        }
        // Returns false if the list is not an ArrayList. Duplicates are not checked, so call
        // containsMember first to avoid them.
        return (selectedMembers as? ArrayList<RoomMember>)?.add(member) ?: false
    }

    fun removeMember(member: RoomMember): Boolean {
        return (selectedMembers as? ArrayList<RoomMember>)?.remove(member) ?: false
    }

    fun containsMember(member: RoomMember): Boolean {
        // Matching uses RoomMember equality.
        return selectedMembers?.any { it == member } ?: false
    }
}
