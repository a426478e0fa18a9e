/*
 * Request body naming an operation, the user it applies to and the room, each set through a
 * setter; op is a plain string with no validation in this class.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class RoomOperation {
    @SerializedName("op")
    private String op;
    @SerializedName("op_user_id")
    private String opUserId;
    @SerializedName("room_id")
    private String roomId;

    public void setOp(String op) { this.op = op; }
    public void setOpUserId(String opUserId) { this.opUserId = opUserId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
}
