/*
 * Pairs a chat conversation id with its text and optional ordering, status and message values.
 */
package com.dorveria.handshake.invitation.model

import com.hyphenate.chat.EMMessage

class ChatMessageWrapper constructor(
    // 环信会话ID
    val conversationId: String?,
    var text: String?,
    val reorderToTop: Long? = null,
    val updateStatus: Long? = null,
    val message: EMMessage? = null,
)
