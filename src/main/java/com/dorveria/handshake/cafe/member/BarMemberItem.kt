/*
 * Wraps a cafe visit with a flag that marks whether it was already taken for display.
 */
package com.dorveria.handshake.cafe.member

import com.dorveria.handshake.api.model.CafeVisit

/**
 * 今日咖啡店会员实体
 */
internal class BarMemberItem(val cafeMember: CafeVisit, var chosen: Boolean = false) {
    val memberId: String?
        get() = CafeMemberUtils.memberIdOf(cafeMember)
}
