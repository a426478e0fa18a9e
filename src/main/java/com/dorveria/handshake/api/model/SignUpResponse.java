package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-up just made for a topic: its id, which pages also call the group code, and the topic
 * it was made for, which they call the chat code.
 */
public class SignUpResponse {
    @SerializedName("id")
    private String id;
    @SerializedName("topic_id")
    private String topicId;

    public String signUpId() {
        return id;
    }

    public String getGroupCode() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getChatCode() {
        return topicId;
    }
}
