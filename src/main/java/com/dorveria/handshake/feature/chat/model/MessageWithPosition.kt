package com.dorveria.handshake.feature.chat.model

import com.hyphenate.chat.EMMessage

/**
 * Pairs a message with the pageId of the page it was tapped on.
 */
class MessageWithPosition(val pageId: Int, val message: EMMessage)
