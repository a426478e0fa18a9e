/*
 * Decides which Hyphenate messages qualify for notification. One-to-one chats pass for text, image
 * and voice messages, and group chats pass only for text messages whose gk_conference_op is
 * "gk_call". A null message or any other chat type is rejected.
 */
package com.dorveria.handshake.chat

import com.hyphenate.chat.EMMessage

class MessageFilter : NotificationFilter {

    override fun accept(message: EMMessage?): Boolean {
        if (message == null) {
            return false
        }

        return when (message.chatType) {
            EMMessage.ChatType.Chat -> {
                when (message.type) {
                    EMMessage.Type.TXT,
                    EMMessage.Type.IMAGE,
                    EMMessage.Type.VOICE -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }
            EMMessage.ChatType.GroupChat -> {
                when (message.type) {
                    EMMessage.Type.TXT -> {
                        // This return leaves accept at once, and a missing attribute compares as
                        // null and rejects the message.
                        return when (message.getStringAttribute("gk_conference_op", null)) {
                            "gk_call" -> true
                            else -> false
                        }
                    }
                    else -> {
                        false
                    }
                }
            }
            else -> {
                false
            }
        }
    }

}
