/*
 * Data class pairing an integer filter with the remaining time in milliseconds.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class NoticeSignInEvent(
    val eventFilter: Int,
    val millisUntilFinished: Long
)
