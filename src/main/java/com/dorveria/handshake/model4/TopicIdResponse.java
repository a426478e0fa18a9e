/*
 * Reads "topic_id" as an Integer, unlike the String topic ids in the other types here.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TopicIdResponse {
    @SerializedName("topic_id")
    private Integer topicId;
}
