/*
 * Groups a room's member list, its RoomDetail, its TopicDetail2 and a GreetStatus for the parlor
 * admin into one response object.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomBundle {
    @SerializedName("members")
    private List<RoomMember> members;
    @SerializedName("room")
    private RoomDetail room;
    @SerializedName("topic")
    private TopicDetail2 topic;
    /**
     * Unlike the other three fields, this one has no getter or setter here.
     */
    @SerializedName("greet_status_to_parlor_admin")
    private GreetStatus greetStatusToParlorAdmin;

    public List<RoomMember> getMembers() {
        return members;
    }

    public RoomDetail getRoom() {
        return room;
    }

    public TopicDetail2 getTopic() {
        return topic;
    }

    /**
     * Stores the list reference as given, without making a copy.
     */
    public void setMembers(List<RoomMember> members) {
        this.members = members;
    }

    public void setRoom(RoomDetail room) {
        this.room = room;
    }

    public void setTopic(TopicDetail2 topic) {
        this.topic = topic;
    }
}
