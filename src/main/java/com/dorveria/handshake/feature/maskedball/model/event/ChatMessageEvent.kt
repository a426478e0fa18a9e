package com.dorveria.handshake.feature.maskedball.model.event

import com.hyphenate.chat.EMMessage

/**
 * The menu item title was picked for message on the chat page pageId; header is the sender,
 * extra and payload what the menu was opened with.
 */
class ChatMessageEvent(
    val pageId: Int?,
    val title: String,
    val message: EMMessage,
    val header: String?,
    val extra: String?,
    val isImage: Boolean,
    val checked: Boolean,
    val subtitle: String?,
    val footer: String?,
    val isVoice: Boolean?
)
