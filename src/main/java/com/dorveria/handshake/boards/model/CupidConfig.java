package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

/**
 * A cupid (matchmaker) shown on the blind-date board: avatar, name and a short description.
 */
public class CupidConfig {

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
