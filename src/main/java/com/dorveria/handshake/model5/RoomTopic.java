/*
 * Links a room id to a nested TopicDetail; TopicCard holds one of these under room.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class RoomTopic {
    @SerializedName("id")
    private String id;
    @SerializedName("topic")
    private TopicDetail topic;

    public String getId() { return id; }
    public TopicDetail getTopic() { return topic; }
}
