/*
 * Bundles one parlor's room, topic, member and radio-member lists and greeting status from a
 * single JSON response. Both lists have setters so callers can swap them after parsing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorInfo2 {
    /**
     * Field name differs from the key; renaming the field is harmless while the annotation keeps
     * this key.
     */
    @SerializedName("greet_status_to_parlor_admin")
    private GreetStatus greetStatus;
    @SerializedName("room")
    private RoomDetail room;
    @SerializedName("members")
    private List<RoomMember> members;
    @SerializedName("radiomembers")
    private List<RadioMember> radioMembers;
    @SerializedName("topic")
    private TopicDetail2 topic;

    public GreetStatus getGreetStatus() {
        return greetStatus;
    }

    public List<RoomMember> getMembers() {
        return members;
    }

    public List<RadioMember> getRadioMembers() {
        return radioMembers;
    }

    public RoomDetail getRoom() {
        return room;
    }

    public TopicDetail2 getTopic() {
        return topic;
    }

    public void setMembers(List<RoomMember> members) {
        this.members = members;
    }

    public void setRadioMembers(List<RadioMember> radioMembers) {
        this.radioMembers = radioMembers;
    }
}
