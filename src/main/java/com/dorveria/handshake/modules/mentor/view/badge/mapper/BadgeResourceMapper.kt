package com.dorveria.handshake.modules.mentor.view.badge.mapper

import com.dorveria.handshake.R

/**
 * Maps a mentor's badge name to its drawable: the badge "x" is shown with R.drawable.badge_x.
 * No badge, or a badge without such a drawable, maps to null (no badge shown).
 */
object BadgeResourceMapper {

    @JvmStatic
    fun map(badge: String?): Int? {
        if (badge.isNullOrEmpty()) return null
        return try {
            R.drawable::class.java.getField("badge_" + badge.lowercase()).getInt(null)
        } catch (e: NoSuchFieldException) {
            null
        }
    }
}
