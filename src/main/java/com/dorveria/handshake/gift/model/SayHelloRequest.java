/*
 * Request body for sayHello naming the room, target user and topic. It is filled through setters
 * and serialised by Gson under snake_case keys.
 */
package com.dorveria.handshake.gift.model;

import com.google.gson.annotations.SerializedName;

public class SayHelloRequest {

    @SerializedName("room_id")
    private String roomId;
    @SerializedName("to_user_id")
    private String toUserId;
    @SerializedName("topic_id")
    private String topicId;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
