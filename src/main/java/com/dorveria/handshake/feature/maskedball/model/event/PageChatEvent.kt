package com.dorveria.handshake.feature.maskedball.model.event

/**
 * A member with emChatId was tapped on the say-hello page pageId.
 */
class PageChatEvent(val pageId: Int, val emChatId: String)
