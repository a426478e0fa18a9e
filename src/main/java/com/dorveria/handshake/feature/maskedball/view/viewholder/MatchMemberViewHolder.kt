/*
 * Binds a UserInfo into the shared match card, reading the fields from its profile. When
 * userIsReal is true, the real avatar and nickname replace the regular ones and the badge is
 * shown. A null member still binds, giving null text and image, the male level and the
 * empty-topics text.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import com.dorveria.handshake.model4.UserInfo
import com.dorveria.handshake.chat.listener.UserNameFormatter.getDisplayName

class MatchMemberViewHolder(itemView: View) : MatchCardViewHolder(itemView) {

    fun bind(member: UserInfo?, showSection: Boolean, isLastItem: Boolean) {
        setAvatar(pickTitle(member), member?.userIsReal == true)
        setTitle(pickDescription(member))
        setLevel(member?.profile?.gender)
        setNickname(member?.profile?.let { getDisplayName(it) })
        showSimilarityPrefix(member?.profile?.testMatchedPercentage)
        setTopics(member?.profile?.journals)
        setSectionVisibility(showSection, isLastItem)
    }

    private fun pickDescription(member: UserInfo?): String? {
        // Returns userRealNickname for real users and userNickname otherwise. A null member gives
        // null.
        return when (member == null) {
            true -> null
            else -> when (member.userIsReal) {
                true -> member.userRealNickname
                else -> member.userNickname
            }
        }
    }

    private fun pickTitle(member: UserInfo?): String? {
        return when (member == null) {
            true -> null
            else -> when (member.userIsReal) {
                true -> member.userRealAvatar
                else -> member.userAvatar
            }
        }
    }

}
