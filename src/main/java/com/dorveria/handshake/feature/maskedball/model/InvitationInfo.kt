package com.dorveria.handshake.feature.maskedball.model

/**
 * An invitation card read from a chat message: who sent it and when, the topic it invites to, its
 * type and the invitation code, which names the room to join.
 */
class InvitationInfo(
    val from: String?,
    val time: Long,
    val inviterNickname: String?,
    val topicName: String?,
    val coverUrl: String?,
    val startTime: String?,
    val endTime: String?,
    val type: String?,
    val code: String?
) {
    val roomId: String?
        get() = code
}
