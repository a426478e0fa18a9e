package com.dorveria.handshake.topicapi.model

import com.google.gson.annotations.SerializedName

/**
 * A topic group in short, as a home "want to talk" row shows it: id, title, avatar and its tags.
 */
class TopicGroupLite(
    @SerializedName("id") val id: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("avatar") val avatar: String?,
    @SerializedName("tags") val tags: List<String?>?
)
