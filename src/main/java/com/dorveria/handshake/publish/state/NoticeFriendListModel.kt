/*
 * Holds the data for the notice-friend list: its own dataList of RelationShipState entries, a
 * memberList of MemberProfileState entries and an atMemberHelper of already selected UserCards.
 * addMembers and addDraftMembers wrap incoming records and set each one's checkState by matching
 * it against atMemberHelper. The selection therefore has to be filled before they are called for
 * the check marks to come out right. The SerializedName values are the Gson keys for each field.
 */
package com.dorveria.handshake.publish.state

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.common.helper.data.DataHelper as ListModel
import com.dorveria.handshake.model4.RoomMember
import com.dorveria.handshake.model5.FeedbackDetail
import com.dorveria.handshake.square.model.MemberProfileState
import com.dorveria.handshake.square.model.RelationShipState
import com.dorveria.handshake.square.model.UserCard

class NoticeFriendListModel : ListModel<RelationShipState>() {

    @SerializedName("at_member_list_data_helper")
    var atMemberHelper: ListModel<UserCard>? = ListModel()
        private set

    @SerializedName("member_profile_state_list")
    var memberList: MutableList<MemberProfileState>? = mutableListOf()
        private set

    // Whether the member is already among the selected @-members
    private fun matchesAtMember(member: RoomMember?): Boolean {
        // A match needs both userId and avatar equal, and == treats two nulls as equal; a null or
        // empty selection gives false.
        val data = atMemberHelper?.dataList
        return data?.any {
            member?.userId == it?.userId &&  member?.userAvatar == it?.avatar
        } ?: false
    }

    private fun matchesDraftMember(member: FeedbackDetail?): Boolean {
        val data = atMemberHelper?.dataList
        return data?.any {
            member?.toUserProfile?.userId == it?.userId && member?.toUserProfile?.avatar == it?.avatar
        } ?: false
    }

    /**
     * Appends rather than replaces, so calling twice with the same list adds duplicates; a null
     * list adds nothing.
     */
    fun addMembers(members: List<RoomMember>?) {
        members?.forEach { member ->
            if (atMemberHelper?.dataList.isNullOrEmpty()) {
                memberList?.add(MemberProfileState().apply {
                    this.memberProfile = member
                    checkState = false
                })
            } else {
                memberList?.add(MemberProfileState().apply {
                    memberProfile = member
                    checkState = matchesAtMember(member)
                })
            }
        }
    }

    fun addDraftMembers(members: List<FeedbackDetail>?) {
        members?.forEach { member ->
            if (atMemberHelper?.dataList.isNullOrEmpty()) {
                dataList?.add(RelationShipState().apply {
                    this.relationship = member
                    checkState = false
                })
            } else {
                dataList?.add(RelationShipState().apply {
                    this.relationship = member
                    checkState = matchesDraftMember(member)
                })
            }
        }
    }
    /**
     * Empties all three lists, but atMemberHelper itself stays set, unlike in
     * PublishDraftState.clear.
     */
    override fun clear() {
        super.clear()
        atMemberHelper?.clear()
        memberList?.clear()
    }

}
