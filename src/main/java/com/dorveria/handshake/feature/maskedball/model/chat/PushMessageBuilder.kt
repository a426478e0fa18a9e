package com.dorveria.handshake.feature.maskedball.model.chat

import com.google.gson.JsonObject
import com.hyphenate.chat.EMMessage
import org.json.JSONException
import org.json.JSONObject

/**
 * Builder for creating EMMessage instances for push notifications.
 */
object PushMessageBuilder {

    /**
     * Creates a text push message with APNS push configuration.
     *
     * @param content Message content
     * @param conversationId Target conversation ID
     * @param fromUserId Sender user ID
     * @param pushName Push notification title (default "示例")
     * @param pushContent Push notification body (default "收到新的私聊消息，点击查看")
     * @param ignoreNotification Whether to suppress the push notification (default true)
     */
    fun createPushMessage(
        content: String?,
        conversationId: String,
        fromUserId: String?,
        pushName: String = "示例",
        pushContent: String = "收到新的私聊消息，点击查看",
        ignoreNotification: Boolean = true,
    ): EMMessage {
        val emMessage = EMMessage.createTxtSendMessage(content, conversationId)
        val emApnsExt = JSONObject()
        val externJSONObject = JsonObject()
        // With org.json, putting a null value removes the key, so a null fromUserId leaves no
        // from_user_id entry.
        try {
            emApnsExt.put("type", "message_chat")
            emApnsExt.put("from_user_id", fromUserId)
        } catch (unused: JSONException) {
        }
        try {
            // extern is always an empty object here.
            emApnsExt.put("extern", externJSONObject)
            emApnsExt.put("em_push_name", pushName)
            emApnsExt.put("em_push_content", pushContent)
            emApnsExt.put("from_user_id", fromUserId)
        } catch (unused: JSONException) {
        }
        // The em_-prefixed keys carry the push title, body and suppression flag alongside the
        // message text.
        emMessage.setAttribute("em_apns_ext", emApnsExt)
        // The default of true means no notification unless the caller passes false.
        emMessage.setAttribute("em_ignore_notification", ignoreNotification)
        return emMessage
    }

    /**
     * Adds invitation attributes (extensionType, inviterNickname, topic info, etc.)
     * to an existing EMMessage.
     */
    fun setInvitationAttributes(
        emMessage: EMMessage,
        extensionType: String,
        inviterNickname: String,
        topicName: String,
        topicIcon: String,
        topicDateStarted: String,
        topicDateEnd: String,
        type: String,
        code: String,
    ): EMMessage {
        // These keys overwrite any existing attributes of the same name. The same instance is
        // returned for chaining, and the invite_* extension types render as "[邀请卡]" in previews.
        emMessage.setAttribute("extension_type", extensionType)
        emMessage.setAttribute("inviter_nickname", inviterNickname)
        emMessage.setAttribute("topic_name", topicName)
        emMessage.setAttribute("topic_icon", topicIcon)
        emMessage.setAttribute("topic_date_started", topicDateStarted)
        emMessage.setAttribute("topic_date_end", topicDateEnd)
        emMessage.setAttribute("type", type)
        emMessage.setAttribute("code", code)
        return emMessage
    }
}
