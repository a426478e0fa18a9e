/*
 * Gson model linking a user id to the room id and topic id it belongs to in the friends feature.
 */
package com.dorveria.handshake.friends.model;

import com.google.gson.annotations.SerializedName;

public class FriendsMember {

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("topic_id")
    private String topicId;

    @SerializedName("user_id")
    private String userId;

    public String getRoomId() {
        return roomId;
    }

    public String getTopicId() {
        return topicId;
    }
}
