/*
 * Marks a shared user message to skip notifications when the recipient's push is off, then pairs
 * the recipient's userId with the message for sending.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.hyphenate.chat.EMMessage
import rx.functions.Func1

internal class ShareUserPairMapper(private val message: EMMessage, private val userId: String) : Func1<Boolean, Pair<String, EMMessage>> {
    override fun call(pushEnabled: Boolean): Pair<String, EMMessage> {
        message.setAttribute("em_ignore_notification", !pushEnabled)
        return userId to message
    }
}
