/*
 * Maps a Hyphenate EMMessage to a one-line preview for chat lists. Text messages are split on
 * their extension_type attribute. Known types get fixed bracketed labels, share_user builds a
 * recommendation line from the body's JSON, and station_answer or untyped messages show the raw
 * body. Image and voice messages get fixed labels, and anything else shows an update prompt. The
 * EMMessage.shortContent property delegates here.
 */
package com.dorveria.handshake.feature.maskedball.model.chat

import com.google.gson.Gson
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody

/**
 * Short text previews for [EMMessage].
 */
object MessageSummary {

    /**
     * Returns a short text preview of [message].
     * Text messages without an extension type return their body; unknown extension types
     * and message types return a prompt to update the app.
     */
    fun shortContent(message: EMMessage): String? {
        return when (message.type) {
            EMMessage.Type.TXT -> {
                // With a null default, an absent attribute yields null and selects the plain-text
                // branch.
                val extensionType =
                    message.getStringAttribute("extension_type", null)
                when (extensionType) {
                    "share_square_post" -> "[广场帖子]"
                    "called_party_answer",
                    "called_party_refuse",
                    "calling_party_cancel",
                    "calling_party_dial",
                    "called_party_busy",
                    "calling_party_hang_up",
                    "called_party_hang_up",
                    "calling_party_cancel_for_overtime" -> "[语音通话]"

                    "invite_joining_room",
                    "invite_listening",
                    "invite_applying_topic" -> "[邀请卡]"

                    "share_user" -> run {
                        var gsonMapUser: com.dorveria.handshake.feature.maskedball.model.UserBrief? =
                            null
                        // A non-text body or malformed JSON leaves gsonMapUser null, so the name
                        // falls back to empty and the preview still renders.
                        try {
                            gsonMapUser = Gson().fromJson(
                                (message.body as? EMTextMessageBody)?.message,
                                com.dorveria.handshake.feature.maskedball.model.UserBrief::class.java,
                            )
                        } catch (e: Exception) {
                        }
                        val name = gsonMapUser?.nickname ?: ""
                        // Direction picks the wording: sharing nickname A gives 你推荐了A when sent
                        // and 向你推荐了A when received.
                        if (message.direct() == EMMessage.Direct.SEND) "你推荐了$name" else "向你推荐了$name"
                    }

                    "share_study_room" -> "[无声陪伴邀请]"
                    "bar_talk_question" -> "[对三观]"

                    "station_answer" -> {
                        (message.body as? EMTextMessageBody)?.message
                    }

                    // A body that is not an EMTextMessageBody yields null here.
                    null -> (message.body as? EMTextMessageBody)?.message
                    else -> "不支持的消息类型，请更新App"
                }
            }

            EMMessage.Type.IMAGE -> "[图片]"
            EMMessage.Type.VOICE -> "[语音]"
            else -> "不支持的消息类型，请更新App"
        }
    }
}

/** The short text preview of this message, as [MessageSummary.shortContent] gives it. */
val EMMessage.shortContent: String?
    get() = MessageSummary.shortContent(this)
