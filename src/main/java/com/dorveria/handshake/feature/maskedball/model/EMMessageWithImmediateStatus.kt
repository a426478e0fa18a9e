/*
 * Pairs a chat message with a separately held status; data-class equality compares both.
 */
package com.dorveria.handshake.feature.maskedball.model

import com.hyphenate.chat.EMMessage

data class EMMessageWithImmediateStatus(val emMessage: EMMessage, val immediateStatus: EMMessage.Status)
