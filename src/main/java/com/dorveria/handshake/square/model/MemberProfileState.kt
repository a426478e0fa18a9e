/*
 * Pairs a room member with a mutable checked flag, which starts unchecked.
 */
package com.dorveria.handshake.square.model

import com.dorveria.handshake.model4.RoomMember

data class MemberProfileState(
        var checkState: Boolean = false,
        var memberProfile: RoomMember? = null
)
