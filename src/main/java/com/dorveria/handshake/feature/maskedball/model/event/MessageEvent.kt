package com.dorveria.handshake.feature.maskedball.model.event

import com.hyphenate.chat.EMMessage

/**
 * Asks the chat page whose hash id is eventFilter to resend the failed message.
 */
class MessageEvent(val eventFilter: Int, val message: EMMessage) {
    val hashId: Int get() = eventFilter
}
