package com.dorveria.handshake.feature.zhnotification

/**
 * One incoming chat message shown as an in-app banner: who sent it, the short content, and the
 * ids needed to open the conversation or mark the message read.
 */
class ChatNotification(
    val title: String?,
    val content: String?,
    val userId: String?,
    val conversationId: String?,
    val msgId: String?
)
