/*
 * Associate variant that links a post to an item by id and topic id.
 */
package com.dorveria.handshake.square.model

import com.google.gson.annotations.SerializedName

class ApplicationAssociate(
        @SerializedName("id") val id: String?,
        @SerializedName("topic_id") var topicId: String?) : Associate()
