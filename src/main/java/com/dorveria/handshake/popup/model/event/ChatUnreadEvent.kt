/*
 * Event carrying a page id and an optional chat id.
 */
package com.dorveria.handshake.popup.model.event

class ChatUnreadEvent(
    val pageId: Int,
    val chatId: String?
)
