/*
 * A request body with a single room_id, set through setRoomId before it is sent.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class RoomIdRequest {
    @SerializedName("room_id")
    private String roomId;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
