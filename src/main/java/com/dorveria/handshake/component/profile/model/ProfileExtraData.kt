package com.dorveria.handshake.component.profile.model

import com.google.gson.annotations.SerializedName

/**
 * What a profile collection was started for, carried through the chooser pages and handed back
 * when the profile is complete: the topic to enroll in, the visitor room, the page and source
 * that asked, and the hash code of the requester that waits for the result.
 */
class ProfileExtraData(
    @SerializedName("topic_id") var topicId: String? = null,
    @SerializedName("topic_type") var topicType: String? = null,
    @SerializedName("topic_name") var topicName: String? = null,
    @SerializedName("start_time") var startTime: String? = null,
    @SerializedName("chat_duration") var chatDuration: Int? = null,
    @SerializedName("setting_duration") var settingDuration: Int? = null,
    @SerializedName("visitor_id") var visitorId: Int? = null,
    @SerializedName("page_name") var pageName: String? = null,
    @SerializedName("page_title") var pageTitle: String? = null,
    @SerializedName("source") var source: String? = null,
    @SerializedName("source_type") var sourceType: String? = null,
    @SerializedName("sa") var sa: Int? = null,
    @SerializedName("request_hash_code") var requestHashCode: Int? = null
)
