package com.dorveria.handshake.core.topic.model

import com.google.gson.annotations.SerializedName

/**
 * Where a profile page was opened from: the topic (its name, start, chat duration and the role
 * asked for), the group, room or chat, and the page. The fields are plain JVM fields so readers
 * can use the getters below.
 */
class ProfileSource(
    @JvmField @SerializedName("source") val source: String? = null,
    @JvmField @SerializedName("topic_id") val topicId: String? = null,
    @JvmField @SerializedName("topic_name") val topicName: String? = null,
    @JvmField @SerializedName("start_time") val startTime: String? = null,
    @JvmField @SerializedName("chat_duration") val duration: Int? = null,
    @JvmField @SerializedName("role_type") val roleType: Int? = null,
    @JvmField @SerializedName("group_id") val groupId: Int? = null,
    @JvmField @SerializedName("room_id") val roomId: String? = null,
    @JvmField @SerializedName("chat_id") val chatId: String? = null,
    @JvmField @SerializedName("page_id") val pageId: Int? = null
) {
    fun getTopicId(): String? = topicId

    fun getTopicName(): String? = topicName

    fun getStartTime(): String? = startTime

    fun getChatDuration(): Int? = duration

    fun getRoleType(): Int? = roleType
}
