package com.dorveria.handshake.feature.maskedball.model.chat

/**
 * Day relative to today.
 */
internal enum class DayRelation {
    /**
     * The first four constants are in chronological order, and ELSE covers every other day.
     */
    YESTERDAY,
    TODAY,
    TOMORROW,
    THE_DAY_AFTER_TOMORROW,
    ELSE
}
