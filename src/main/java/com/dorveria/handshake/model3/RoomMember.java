/*
 * Links a member to a room through a role, a status, a user id and a nested RoomSummary, and only
 * the room id has a getter.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

// 房间成员简要信息
public class RoomMember {
    @SerializedName("id")
    private String id;

    @SerializedName("role")
    private String role;

    @SerializedName("room")
    private RoomSummary room;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("status")
    private String status;

    @SerializedName("user_id")
    private String userId;

    public String getRoomId() {
        return roomId;
    }
}
