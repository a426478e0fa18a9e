/*
 * Builds the hint shown at the top of a chat from its session. bind reads the friend flag, chat
 * type, topic fields, partner name and sponsor flag. buildHint picks a source sentence by chat
 * type, and for most types appendReplyHint then adds the rules on message limits that apply before
 * a reply. An unknown chat type gives an empty hint.
 */
package com.dorveria.handshake.feature.maskedball.view.viewholder

import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.model4.ChatSession
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import com.dorveria.handshake.feature.maskedball.model.chat.DateFormatter

/**
 * 用户信息提示的view holder
 */
class UserInfoViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val mPrompt: TextView? = findViewById(R.id.tv_chat_hint)

    fun bind(
        chatSession: ChatSession?,
        userHasSentMessage: Boolean?,
        userMessageCount: Int?
    ) {
        // A null session clears the text. With a session but no text view, the hint is never
        // built.
        if (chatSession == null) {
            mPrompt?.text = null

        } else {
            val messageTip = mPrompt ?: return
            val isFriendChat = chatSession.isFriend == true
            val chatType = chatSession.type

            val topic = chatSession.topic
            // A topic counts only when its id is non-empty; with a null or empty id it is treated
            // as absent, even if it has a name or a time.
            val hasTopic = !topic?.id.isNullOrEmpty()
            val topicTime = topic?.dateStarted
            val topicName = topic?.name

            val toUser = chatSession.toUserName
            val tip = buildHint(
                isFriendChat,
                chatType,
                hasTopic,
                topicTime,
                topicName,
                toUser,
                chatSession.isSponsor,
                userHasSentMessage == true,
                userMessageCount ?: 0
            )

            messageTip.text = tip
        }
    }

    private fun buildHint(
        isFriendChat: Boolean,
        chatType: String?,
        hasTopic: Boolean,
        topicTime: String?,
        topicName: String?,
        toUserName: String?,
        isSponsor: Boolean?,
        userHasSentMessage: Boolean,
        userMessageCount: Int
    ): String {

        // Every branch appends to this buffer, and a chat type that matches no branch returns it
        // empty.
        val hint = StringBuffer() // 最终的内容
        when (chatType) {
            "hello" -> {
                if (hasTopic) {
                    // Reformats the topic's offset timestamp to a date with hours and minutes
                    // here, while gift_hello shows only the date.
                    val topicFormattedTime =
                        DateFormatter.formatDate(
                            topicTime,
                            "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            "yyyy年M月d日 HH:mm"
                        )
                    hint.append("$topicFormattedTime\nTA是【$topicName】中的\"$toUserName\"。")
                }
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)
            }
            "gift_hello" -> {
                if (hasTopic) {
                    val topicFormattedTime =
                        DateFormatter.formatDate(
                            topicTime,
                            "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                            "yyyy年M月d日"
                        )
                    hint.append(
                        "对方是来自${topicFormattedTime}聚会：【$topicName】中的\"$toUserName\"，通过投喂打招呼"
                    )
                }
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)

            }
            "bus_hello" -> {
                hint.append("本对话来自“三观闪聊群”")
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)
            }
            "gift_date_hello" -> {
                val tip = "对方是来自【恋爱池】中的\"$toUserName\"，通过投喂打招呼"
                hint.append(tip)
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)
            }
            "greet" -> {
                // greet and coffee chats add a source line only for friends and never add the
                // reply rules, so a non-friend chat of either type gets an empty hint.
                if (isFriendChat) hint.append("本对话来自广场的\"递个爪\"")
            }
            "bottle" -> {
                hint.append("本对话来自广场“脑电波”")
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)
            }
            "date_room" -> {
                val tip = "TA是【恋爱池】中的\"$toUserName\"。"
                hint.append(tip)
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)
            }
            "coffee" -> {
                if (isFriendChat) hint.append("本对话来自“街角酒馆”")
            }
            "bus_truth_hello" -> {
                hint.append("本对话来自“真心话闪聊群”")
                appendReplyHint(hint, isFriendChat, chatType, isSponsor, userHasSentMessage, userMessageCount)
            }
        }
        return hint.toString()
    }

    /**
     * Each part it appends starts with a newline, so the notice sits below the source sentence.
     */
    private fun appendReplyHint(
        hint: StringBuffer,
        isFriendChat: Boolean,
        chatType: String?,
        isSponsor: Boolean?,
        userHasSentMessage: Boolean,
        userMessageCount: Int
    ) {

        if (isFriendChat) {
            // 好友对话不作提示
            return
        }
        // With isSponsor true, the notice is dropped only after more than five messages have been
        // sent: a count of 6 with sent true returns early, while a count of 5 still shows it.
        if (isSponsor == true) {
            if (userHasSentMessage && userMessageCount > 5) {
                return
            }
            hint.append("\n在TA回复前，你最多只能发5条消息。\n回复之后，你们将成为\"爪友\"。")
        } else if (isSponsor == false) {
            hint.append("\n在你回复之前，TA最多只能发5条消息，")
            if (chatType == "bus_hello" || chatType == "bus_truth_hello" || chatType == "hello") {
                hint.append("\n并且看不到你的个人信息。")
            }
            hint.append("\n回复之后，你们将成为\"爪友\"。")
        } else {
            // A null sponsor flag adds nothing.
            return
        }

    }

}
