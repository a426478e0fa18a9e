package com.dorveria.handshake.feature.maskedball.model.event

/**
 * The role was confirmed on the page eventFilter for the chat chatId; inviterInfo is who invited.
 */
class ChatRoleConfirmedEvent(
    val eventFilter: Int,
    val chatId: String?,
    val userNickname: String?,
    val inviterInfo: String? = null
)
