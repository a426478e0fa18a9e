/*
 * Wraps a CafeVisit with a list id; identity needs both id and user id to match, while content
 * compares only cafeName and gender.
 */
package com.dorveria.handshake.feature.bar.view.adapter

import com.dorveria.handshake.api.model.CafeVisit

class BarMemberItem(val id: Int, val cafeMember: CafeVisit) {

    /**
     * cafeName is read from getAvatarUrl(), so content equality follows that value.
     */
    val cafeName: String?
        get() = cafeMember.getAvatarUrl()

    val gender: Int?
        get() = cafeMember.getGender()

    fun isContentSame(other: BarMemberItem?): Boolean {
        return cafeName == other?.cafeName && gender == other?.gender
    }

    fun isSameItem(other: BarMemberItem?): Boolean {
        return other != null && id == other.id && cafeMember.getUserId() == other.cafeMember.getUserId()
    }
}
