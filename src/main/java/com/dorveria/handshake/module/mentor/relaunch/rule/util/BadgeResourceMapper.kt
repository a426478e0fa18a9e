package com.dorveria.handshake.module.mentor.relaunch.rule.util

import com.dorveria.handshake.mentorapi.model.MentorSearchResult

/**
 * Relaunch rules read from the mentor's badge: mentors with the "msu" or "agut" badge can't be
 * asked for a new meet.
 */
object BadgeResourceMapper {

    @JvmStatic
    fun isMsuMentor(mentor: MentorSearchResult?): Boolean = mentor?.badge.equals("msu", true)

    @JvmStatic
    fun isNotAllowRelaunch(mentor: MentorSearchResult?): Boolean =
            isMsuMentor(mentor) || mentor?.badge.equals("agut", true)
}
