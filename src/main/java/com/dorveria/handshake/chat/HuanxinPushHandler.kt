/*
 * Supplies the title, text and tap intent for notifications about Hyphenate messages, reading
 * fields from each message's "em_apns_ext" JSON attribute. Conference-call invitations get fixed
 * text instead of the pushed content. The intent extra keys here must match the ones
 * HuanxinNotificationHelper.handleIntent reads.
 */
package com.dorveria.handshake.chat

import android.content.Context
import android.content.Intent
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.network.util.JsonHelper

class HuanxinPushHandler : PushHandler {

    companion object {

        /* 通知 */
        private const val APNS_EXT_KEY = "em_apns_ext"
        private const val KEY_PUSH_CONTENT = "em_push_content"
        private const val KEY_PUSH_NAME = "em_push_name"

        /* Intent */
        private const val EXTRA_KEY_TARGET_TYPE = "huanxin_notification_target_type"
        private const val EXTRA_VALUE_CHAT = "chat"
        private const val EXTRA_KEY_CHAT_CONVERSATION_ID = "conversation_id"
        private const val EXTRA_KEY_CHAT_FROM_USER_ID = "from_user_id"
        private const val EXTRA_KEY_CHAT_FROM_CAFE_ID = "cafe_id"

    }

    /* 信息推送内容 */
    private fun getPushContent(message: EMMessage?): String? {
        return getApnsExtra(message, KEY_PUSH_CONTENT)
    }
    private fun getPushName(message: EMMessage?): String? {
        return getApnsExtra(message, KEY_PUSH_NAME)
    }

    /* 语音会议邀请 */
    private fun isConferenceCall(message: EMMessage?): Boolean {
        // A conference call is a text message whose gk_conference_op attribute equals "gk_call";
        // the null default means a missing attribute counts as not a call.
        return message != null
            && message.type == EMMessage.Type.TXT
            && message.getStringAttribute("gk_conference_op", null) == "gk_call"
    }

    override fun getContent(message: EMMessage?): String? {
        return if (isConferenceCall(message)) {
            "您有一个来自语音会议的邀请"
        } else {
            getPushContent(message)
        }
    }

    override fun getTitle(message: EMMessage?): String? {
        return getPushName(message)
    }

    override fun getIntent(context: Context?, message: EMMessage?): Intent? {
        // Only one-to-one chat messages get an intent: the app's own launch intent with the chat
        // extras added. Group chats, null messages or a missing launch intent give null.
        return when (message?.chatType) {
            /* 获取聊天消息通知 intent */
            EMMessage.ChatType.Chat -> context?.packageManager?.getLaunchIntentForPackage(context.packageName)?.apply {
                putExtra(EXTRA_KEY_TARGET_TYPE, EXTRA_VALUE_CHAT)
                putExtra(EXTRA_KEY_CHAT_CONVERSATION_ID, message?.conversationId())
                putExtra(EXTRA_KEY_CHAT_FROM_USER_ID, getApnsExtra(message, EXTRA_KEY_CHAT_FROM_USER_ID))
                putExtra(EXTRA_KEY_CHAT_FROM_CAFE_ID, getApnsExtra(message, EXTRA_KEY_CHAT_FROM_CAFE_ID))
            }
            else -> null
        }
    }

    override fun getNotificationId(message: EMMessage?): Int {
        // Every message returns id 0.
        return 0
    }

    /**
     * 获取从服务器推送过来的 APNS 字段
     *
     * @param message 消息
     * @param key     名称
     * @return 字段值
     */
    private fun getApnsExtra(message: EMMessage?, key: String): String? {
        // A HyphenateException while reading the attribute becomes null, so each getter returns
        // null instead of throwing.
        val attributes = try {
            message?.getJSONObjectAttribute(APNS_EXT_KEY)
        } catch (e: HyphenateException) {
            null
        }
        return if (attributes != null) JsonHelper.getString(attributes, key) else null
    }

}
