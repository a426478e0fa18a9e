/*
 * Maps a chat message to the ChatMessageType that ChatMessageAdapter uses as its view type. Image
 * is checked before text, and text messages are sorted by their attributes.
 */
package com.dorveria.handshake.feature.blinddate.view.adapter

import com.dorveria.handshake.feature.blinddate.view.adapter.ChatMessageType.*
import com.dorveria.handshake.popup.model.PopupChatMessage

internal object MessageTypeResolver {
    fun resolveType(
        message: PopupChatMessage,
        currentUserId: String?
    ): ChatMessageType = resolveTypeInternal(message, currentUserId)

    private fun resolveTypeInternal(
        message: PopupChatMessage,
        currentUserId: String?
    ): ChatMessageType {
        return when {
            message.isImageMessage -> {
                if (message.isFromUser(currentUserId)) {
                    SELF_IMG
                } else {
                    FRIEND_IMG
                }
            }

            message.isTextMessage -> {
                // A missing attribute reads as null, which counts as empty in the checks below.
                val type = message.emMessage.getStringAttribute("gk_conference_op", null)
                val extension = message.emMessage.getStringAttribute("extension_type", null)

                when {
                    // System info rows become GIFT only when gk_is_gift is true; a missing flag
                    // counts as false.
                    type == "gk_sysinfo" -> {
                        if (message.emMessage.getBooleanAttribute("gk_is_gift", false)) {
                            GIFT
                        } else {
                            SYS_TEXT
                        }
                    }
                    type.isNullOrEmpty() && extension.isNullOrEmpty() -> {
                        when {
                            // The captain flag is tested before the sender, so a captain-flagged
                            // message from the current user is still CAPTAIN_TEXT.
                            message.captainFlag == true -> {
                                CAPTAIN_TEXT
                            }

                            message.isFromUser(currentUserId) -> {
                                SELF_TEXT
                            }

                            else -> {
                                FRIEND_TEXT
                            }
                        }
                    }
                    else -> UNSUPPORTED
                }
            }

            else -> UNSUPPORTED
        }
    }
}
