/*
 * Like RoomBundle but without the greet status, holding the members, a RoomDetail and a
 * TopicDetail2, with getters only for members and topic.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomSnapshot {
    @SerializedName("members")
    private List<RoomMember> members;
    @SerializedName("room")
    private RoomDetail room;
    @SerializedName("topic")
    private TopicDetail2 topic;

    public List<RoomMember> getMembers() {
        return members;
    }

    public TopicDetail2 getTopic() {
        return topic;
    }
}
