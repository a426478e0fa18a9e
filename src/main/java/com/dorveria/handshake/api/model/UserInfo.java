package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's own profile, as the user endpoints return it.
 */
public class UserInfo {
    @SerializedName("hide_avatar")
    private Boolean hideAvatar;

    public Boolean getHideAvatar() { return hideAvatar; }
}
