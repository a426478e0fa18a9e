/*
 * Reads a visit's member id from its profile and counts visits without a userId as blank.
 */
package com.dorveria.handshake.cafe.member

import com.dorveria.handshake.api.model.CafeVisit

object CafeMemberUtils {
    fun memberIdOf(member: CafeVisit): String? = member.userProfile?.id

    fun isBlankMember(member: CafeVisit): Boolean =
        member.userId.isNullOrEmpty()
}
