/*
 * Gson body for the POST that creates a user room task. It carries a name, a duration and the
 * target room id, each set through its own setter before the call.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 创建用户房间任务请求
 */
public class RoomCreateRequest {
    @SerializedName("name")
    private String name;
    
    @SerializedName("duration")
    private Integer duration;
    
    @SerializedName("room_id")
    private String roomId;
    public void setName(String name) { this.name = name; }
    public void setDuration(Integer duration) { this.duration = duration; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
}
