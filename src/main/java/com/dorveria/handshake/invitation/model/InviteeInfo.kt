/*
 * Gson model for an invitee record with inviter and invitee ids and the invitee's nickname, each
 * null by default.
 */
package com.dorveria.handshake.invitation.model

import com.google.gson.annotations.SerializedName

class InviteeInfo {
    // 邀请者 user_id
    @SerializedName("inviter_user_id")
    var inviterUserId: String? = null

    // 被邀请者 user_id
    @SerializedName("invitee_user_id")
    var inviteeUserId: String? = null

    // 被邀请者昵称
    @SerializedName("invitee_user_nickname")
    var inviteeUserNickname: String? = null

}
