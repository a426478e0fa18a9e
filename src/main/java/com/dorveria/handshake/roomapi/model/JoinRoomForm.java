package com.dorveria.handshake.roomapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of RoomMemberApi.joinRoom: who joins which room, and how ("self" when joining oneself).
 */
public class JoinRoomForm {
    @SerializedName("type")
    private String type;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("room_id")
    private String roomId;

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
