package com.dorveria.handshake.module.groupchat.data.event

import com.dorveria.handshake.model4.TopicDetail2

/**
 * The voice room page pageId answers a RoomActionRequestEvent with its topic and room.
 */
class RoomActionEvent(
    private val pageId: Int,
    private val topicId: String?,
    private val roomId: String?,
    private val topic: TopicDetail2?
) {
    fun getPageId(): Int = pageId

    fun getTopicId(): String? = topicId

    fun getRoomId(): String? = roomId

    fun getTopic(): TopicDetail2? = topic
}
