/*
 * Request body carrying one room id, written under room_id; set it through setRoomId.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class RoomIdRequest {
    @SerializedName("room_id")
    private String roomId;

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
