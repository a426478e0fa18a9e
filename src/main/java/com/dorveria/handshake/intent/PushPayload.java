/*
 * Gson-mapped push notification payload whose JSON keys fill string fields; only the message id,
 * topic id and url are readable through getters.
 */
package com.dorveria.handshake.intent;

import com.google.gson.annotations.SerializedName;

public final class PushPayload {
    /**
     * Gson leaves a field null when its key is absent from the JSON, so callers of the getters
     * must handle null.
     */
    @SerializedName("alert") private String alert;
    @SerializedName("mentor_uid") private String mentorUid;
    @SerializedName("application_id") private String applicationId;
    @SerializedName("chat_id") private String chatId;
    @SerializedName("meet_id") private String meetId;
    @SerializedName("user_id") private String userId;
    @SerializedName("topic_id") private String topicId;
    @SerializedName("topic_name") private String topicName;
    @SerializedName("parlor_id") private String parlorId;
    @SerializedName("message_id") private String messageId;
    @SerializedName("album_id") private String albumId;
    @SerializedName("name") private String name;
    @SerializedName("call_id") private String callId;
    @SerializedName("room_id") private String roomId;
    @SerializedName("url") private String url;

    public String getMessageId() {
        return messageId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getUrl() {
        return url;
    }
}
