/*
 * Fills a match-card style row from a RoomMember, calling the base setters for avatar, title,
 * level, nickname, topics, similarity and section spacing, plus its own experience label.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.chat.listener.UserNameFormatter
import com.dorveria.handshake.model4.RoomMember

class MaskedBallMemberProfileViewHolder(itemView: View) : MatchCardViewHolder(itemView) {

    private val experienceView = findView<TextView>(R.id.experience_view)

    private fun showExperience(experience: String?) {
        // The text gets a fixed prefix, yet the label hides for null, empty or a value parsing to
        // 0: "0" hides it, "12" shows the prefixed 12, and a non-numeric string shows too.
        experienceView?.text = if (experience != null) "局经验$experience" else null
        val hidden = experience.isNullOrEmpty() || experience.toIntOrNull() == 0
        experienceView?.visibility = if (hidden) View.GONE else View.VISIBLE
    }

    /**
     * A null userProfile passes null to every profile-based setter, while avatar and title still
     * come from the member.
     */
    fun bindMember(memberProfile: RoomMember, showSection: Boolean, showMargin: Boolean) {
        setAvatar(memberProfile.userAvatar)
        setTitle(memberProfile.userNickname)
        setLevel(memberProfile.userProfile?.gender)
        setNickname(memberProfile.userProfile?.let { UserNameFormatter.getDisplayName(it) })
        showExperience(memberProfile.userProfile?.topicExpInfo)
        setTopics(memberProfile.userProfile?.journals)
        showSimilarity(memberProfile.userProfile?.testMatchedPercentage)
        setSectionVisibility(showSection, showMargin)
    }
}
