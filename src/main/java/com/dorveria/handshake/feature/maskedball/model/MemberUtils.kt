package com.dorveria.handshake.feature.maskedball.model

import com.dorveria.handshake.model2.RoomMember

object MemberUtils {

    /**
     * Gender 1 is male (BarAvatarView gives it the male tint); a member without user info or
     * gender is not.
     */
    fun isMale(member: RoomMember?): Boolean = member?.userInfo?.gender == 1
}
