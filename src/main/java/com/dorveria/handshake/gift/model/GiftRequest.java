/*
 * Request body for purchaseGift. Callers fill it through setters, and Gson writes each field under
 * the snake_case key named beside it.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

/**
 * With Gson's default settings, any field left unset stays null and is omitted from the JSON sent.
 */
public class GiftRequest {

    @SerializedName("count")
    private Integer count;
    @SerializedName("purpose")
    private String purpose;
    @SerializedName("role")
    private String role;
    @SerializedName("room_id")
    private String roomId;
    @SerializedName("room_type")
    private String roomType;
    @SerializedName("to_user_id")
    private String toUserId;
    @SerializedName("topic_id")
    private String topicId;

    /**
     * count is boxed, so a null here means unset rather than zero.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    /**
     * Only toUserId, topicId and roomId can be read back after being set.
     */
    public String getToUserId() {
        return toUserId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getRoomId() {
        return roomId;
    }
}
