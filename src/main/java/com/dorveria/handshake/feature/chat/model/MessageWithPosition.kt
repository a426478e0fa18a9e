package com.dorveria.handshake.feature.chat.model

import com.hyphenate.chat.EMMessage

/**
 * Pairs a message with its position in a list.
 */
class MessageWithPosition(val position: Int, val message: EMMessage)
