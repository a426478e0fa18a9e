/*
 * Gson model of one room membership: its own id, the member's user id and role, the member's
 * profile as UserInfo, and the task they are on as TaskInfo.
 */
package com.dorveria.handshake.model2;

import com.google.gson.annotations.SerializedName;

/**
 * 房间成员
 */
public class RoomMember {
    
    @SerializedName("id")
    private String id;
    
    @SerializedName("user_id")
    private String userId;
    
    @SerializedName("role")
    private String role;
    
    @SerializedName("user_info")
    private UserInfo userInfo;
    
    @SerializedName("task")
    private TaskInfo task;

    public TaskInfo getTask() { return task; }
    public String getUserId() { return userId; }
    public UserInfo getUserInfo() { return userInfo; }
}
