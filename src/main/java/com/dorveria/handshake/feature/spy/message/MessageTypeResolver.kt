package com.dorveria.handshake.feature.spy.message

import com.dorveria.handshake.popup.model.PopupChatMessage

/**
 * [PopupChatMessage] 分类工具类。
 *
 * 提供无状态函数，用于将 [PopupChatMessage] 路由到正确的
 * [MessageType]。判定优先级：图片 → 系统 → 队长 → 自己/朋友。
 *
 * @see MessageType 枚举
 */
object MessageTypeResolver {

    /**
     * 返回 [message] 的 [MessageType]。
     *
     * @param message 要分类的消息。
     * @param currentUserId 当前用户的环信账号 ID。
     * @return 匹配的 [MessageType]。
     */
    fun getMessageType(message: PopupChatMessage, currentUserId: String?): MessageType {
        return resolveMessageType(message, currentUserId)
    }

    /**
     * 内部分类逻辑，用于确定消息的显示类型。
     *
     * @param message 要分类的消息。
     * @param currentUserId 当前用户的环信账号 ID。
     * @return 描述消息类型的 [MessageType]。
     */
    private fun resolveMessageType(message: PopupChatMessage, currentUserId: String?): MessageType {
        // Images are checked first, so an image message carrying gk_conference_op never becomes
        // SYS_TEXT.
        if (message.isImageMessage) {
            return if (message.isFromUser(currentUserId)) MessageType.SELF_IMG else MessageType.FRIEND_IMG
        }
        if (!message.isTextMessage) {
            return MessageType.UNSUPPORTED
        }
        // The null default makes a missing attribute read as null, which passes the isNullOrEmpty
        // checks below.
        val attrValue = message.emMessage.getStringAttribute("gk_conference_op", null)
        val extensionValue = message.emMessage.getStringAttribute("extension_type", null)

        return when {
            attrValue == "gk_sysinfo"->{
                MessageType.SYS_TEXT
            }
            // Any other gk_conference_op value, or any non-empty extension_type, makes the text
            // UNSUPPORTED.
            attrValue.isNullOrEmpty()&&extensionValue.isNullOrEmpty() -> {
                when {
                    // The captain flag outranks the sender, so a captain's own text is
                    // CAPTAIN_TEXT, never SELF_TEXT; a null flag counts as false.
                    message.captainFlag == true -> MessageType.CAPTAIN_TEXT
                    message.isFromUser(currentUserId) -> MessageType.SELF_TEXT
                    else -> MessageType.FRIEND_TEXT
                }
            }
            else -> MessageType.UNSUPPORTED
        }
    }
}
