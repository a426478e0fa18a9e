package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * A parlor's owner as a search result shows it (Parlor.user).
 */
public class User {
    @SerializedName("id")
    private String id;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickname;

    public String getId() {
        return id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
