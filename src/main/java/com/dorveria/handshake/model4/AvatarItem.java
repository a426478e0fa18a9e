/*
 * Wraps a single avatar string that Gson reads from the JSON key "user_avatar". The field stays
 * null when that key is absent.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class AvatarItem {

    @SerializedName("user_avatar")
    private String userAvatar;

    public String getUserAvatar() {
        return userAvatar;
    }
}
