/*
 * Session record parsed by Gson that exposes only its id and topic id through getters, while the
 * character, user and start date fields keep their parsed values.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatSession2 {
    @SerializedName("id")
    private String id;
    @SerializedName("character_id")
    private String characterId;
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("user_nickname")
    private String userNickname;
    @SerializedName("user_avatar")
    private String userAvatar;
    /**
     * Kept as the raw string from "date_started", since no date parsing happens here.
     */
    @SerializedName("date_started")
    private String dateStarted;

    public String getId() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }
}
