/*
 * Holds a topic's room data as Gson maps it. Each private field is bound to a snake_case JSON key
 * through SerializedName, and the class is Serializable, so instances can be Java-serialized.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopicInfo : Serializable {
    /**
     * Stays false when the key is missing, whereas the nullable fields stay null.
     */
    @SerializedName("is_join_room")
    private var isJoinRoom: Boolean = false

    @SerializedName("topic_id")
    private var topicId: String? = null

    @SerializedName("topic_name")
    private var topicName: String? = null

    @SerializedName("topic_crowd_type")
    private var crowdType: String? = null

    @SerializedName("topic_duration")
    private var topicDuration: Int? = null

    @SerializedName("topic_icon")
    private var topicIcon: String? = null

    @SerializedName("topic_date_started")
    private var dateStarted: String? = null

    @SerializedName("topic_date_end")
    private var dateEnd: String? = null

    @SerializedName("room_id")
    private var roomId: String? = null
}
