/*
 * Request body wrapping one topic_id string, sent as JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TopicIdRequest {
    @SerializedName("topic_id")
    private String topicId;

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
