/*
 * Gson model for an invitation that maps snake_case keys to inviter and invitee ids, the inviter's
 * nickname and the invitation code, all null unless set.
 */
package com.dorveria.handshake.invitation.model

import com.google.gson.annotations.SerializedName

class InvitationInfo {
    // 邀请者 user_id
    @SerializedName("inviter_user_id")
    var inviterUserId: String? = null

    // 被邀请者 user_id
    @SerializedName("invitee_user_id")
    var inviteeUserId: String? = null

    // 邀请者昵称
    @SerializedName("inviter_user_nickname")
    var inviterUserNickname: String? = null

    // 邀请码
    @SerializedName("invitation_code")
    var invitationCode: String? = null

}
