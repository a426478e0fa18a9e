/*
 * Bundles a target user id, topic, party and room ids plus a type into one JSON object for Gson to
 * write. All fields but partyId have setters, so partyId stays null and, under Gson's default
 * settings, is left out of the output.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatRoomRequest {

    @SerializedName("to_user_id")
    private String toUserId;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("party_id")
    private String partyId;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("type")
    private String type;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
