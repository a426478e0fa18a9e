package com.dorveria.handshake.feature.maskedball.model.chat

/** Formats a badge count: `null` (no badge) for null, `"99+"` above 99, otherwise the decimal value. */
fun formatBadgeCount(count: Int?): String? = when {
    count == null -> null
    // Example: 100 gives "99+" and 99 gives "99"; negative counts print as they are.
    count > 99 -> "99+"
    else -> count.toString()
}
