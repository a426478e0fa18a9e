package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * A member shown on a room card (RoomInfo.members); role "admin" is the owner, "audience" a listener.
 */
public class MaskedBallUser {
    @SerializedName("name")
    private String name;
    @SerializedName("role")
    private String role;
    @SerializedName("avatar")
    private String avatar;

    public String getName() {
        return name;
    }

    public String getRole() {
        return role;
    }

    public String getAvatar() {
        return avatar;
    }
}
