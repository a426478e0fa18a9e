/*
 * Request body with one topic string, set through its setter and sent by Gson as topic.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TopicRequest {
    @SerializedName("topic")
    private String topic;

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
