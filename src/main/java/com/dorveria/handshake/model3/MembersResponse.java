/*
 * Wraps a room's members as a list of RoomMemberInfo, and getMembers returns null if the members
 * key is absent.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MembersResponse {
    @SerializedName("members")
    private List<RoomMemberInfo> members;

    public List<RoomMemberInfo> getMembers() {
        return members;
    }
}
