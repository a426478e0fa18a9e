package com.dorveria.handshake.feature.groupchat.view.fragment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 课题实体类
 */
class TopicInfo(
    /**
     * typo
     */
    @SerializedName("typo")
    val typo: String,

    @SerializedName("other_code_id")
    val otherCodeId: String?,

    /**
     * 课题id
     */
    @SerializedName("topic_id")
    val topicId: String,

    /**
     * 课题名称
     */
    @SerializedName("topic_name")
    val topicName: String?,

    /**
     * 课题人群类型
     */
    @SerializedName("topic_crowd_type")
    val topicCrowdType: String?,

    /**
     * 课题时长
     */
    @SerializedName("topic_duration")
    val topicDuration: Int?,

    /**
     * 课题icon
     */
    @SerializedName("topic_icon")
    val topicIcon: String?,

    /**
     * 课题开始时间
     */
    @SerializedName("topic_date_started")
    val topicDateStarted: String?,

    /**
     * 课题结束时间
     */
    @SerializedName("topic_date_end")
    val topicDateEnd: String?,

    /**
     * 课题所在房间id
     */
    @SerializedName("room_id")
    val roomId: String?
) : Serializable
