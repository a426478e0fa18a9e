/*
 * Immutable holder pairing a key with month-day, optional alias and hour-minute strings.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

data class ChatDateInfo(
    val key: String,
    val monthDay: String,
    val monthDayAlias: String?,
    val hourMinute: String
)
