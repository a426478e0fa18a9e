/*
 * Invitation message payload whose display text depends on its type.
 */
package com.dorveria.handshake.feature.maskedball.model

/**
 * 带参数的邀请消息
 */
class ChatInviteMessage(
    val extensionType: String,
    val inviterNickname: String,
    val topicName: String,
    val topicIcon: String,
    val topicDateStarted: String,
    val topicDateEnd: String,
    /**
     * join_room | listening | topic_apply
     */
    val type: String,
    val code: String
) {

    /**
     * Type "listening" with topicName "X" gives 来旁听这个吧：「X」. Any unknown type asks the user to
     * update the app.
     */
    override fun toString(): String {
        return when (type) {
            "join_room" -> "我正在聊这个：「$topicName」"
            "listening" -> "来旁听这个吧：「$topicName」"
            "topic_apply" -> "邀请你一起参加：「$topicName」"
            else -> "不支持的消息类型，请更新App"
        }
    }
}
