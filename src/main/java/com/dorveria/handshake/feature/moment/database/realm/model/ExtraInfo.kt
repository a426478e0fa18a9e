/*
 * Gson-mapped bundle of topic details serialized into ConferenceRecord.extraInfoStr. The migration
 * fills only topicId, topicName and roomId, and Gson's default settings drop the null fields, e.g.
 * {"topic_id":"t1","room_id":"r1"}.
 */
package com.dorveria.handshake.feature.moment.database.realm.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ExtraInfo : Serializable {

    @SerializedName("topic_id")
    var topicId: String? = null

    @SerializedName("topic_name")
    var topicName: String? = null

    @SerializedName("template_type")
    var templateType: String? = null

    @SerializedName("owner_id")
    var ownerId: String? = null

    @SerializedName("topic_sort")
    var topicSort: String? = null

    @SerializedName("room_id")
    var roomId: String? = null

    @SerializedName("start_time")
    var startTime: String? = null

    @SerializedName("chat_duration")
    var chatDuration: Int? = null

}
