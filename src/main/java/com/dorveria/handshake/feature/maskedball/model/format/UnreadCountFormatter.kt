package com.dorveria.handshake.feature.maskedball.model.format

import com.dorveria.handshake.feature.maskedball.model.chat.formatBadgeCount

/**
 * Unread badges: "99+" above 99, otherwise the count.
 */
object UnreadCountFormatter {
    fun format(count: Int?): String? = formatBadgeCount(count)
}
