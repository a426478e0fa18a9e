package com.dorveria.handshake.feature.bar.view.adapter

import com.dorveria.handshake.api.model.CafeVisit

class BarMemberItem(val id: Int, val cafeMember: CafeVisit) {

    val cafeName: String?
        get() = cafeMember.getAvatarUrl()

    val gender: Int?
        get() = cafeMember.getGender()

    fun isContentSame(o2: BarMemberItem?): Boolean {
        return cafeName == o2?.cafeName && gender == o2?.gender
    }

    /**
     * Identity requires both the id and the member's user id to match; a null item never matches.
     */
    fun isSameItem(o2: BarMemberItem?): Boolean {
        return o2 != null && id == o2.id && cafeMember.getUserId() == o2.cafeMember.getUserId()
    }
}
