/*
 * Describes a room read by Gson: its two ids, name, topic type, member list and two counts across
 * all rooms. Getters expose the counts, the members, the name and room_id, but not id or
 * topic_type.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoomInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("in_all_room_radio_count")
    private Integer inAllRoomRadioCount;

    @SerializedName("in_all_room_talking_count")
    private Integer inAllRoomTalkingCount;

    @SerializedName("members")
    private List<MaskedBallUser> members;

    @SerializedName("name")
    private String name;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("topic_type")
    private String topicType;

    /**
     * Boxed and null when in_all_room_radio_count is missing, so check it before any arithmetic,
     * such as adding it to the talking count.
     */
    public Integer getInAllRoomRadioCount() {
        return inAllRoomRadioCount;
    }

    public Integer getInAllRoomTalkingCount() {
        return inAllRoomTalkingCount;
    }

    public List<MaskedBallUser> getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public String getRoomId() {
        return roomId;
    }
}
