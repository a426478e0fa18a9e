package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * The current user's application on a topic (TopicDetail.apply, ApplyDetail.apply), the same object
 * model4.TopicDetail2 reads as RoomSummary.
 */
public class TopicApply {
    @SerializedName("id")
    private String id;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("status")
    private String status;

    public String getId() {
        return id;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStatus() {
        return status;
    }
}
