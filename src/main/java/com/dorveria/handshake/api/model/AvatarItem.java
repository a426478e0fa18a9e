package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A user avatar entry.
 */
public class AvatarItem {
    /**
     * Holds the raw "avatar" string; null when the key is absent.
     */
    @SerializedName("avatar")
    private String avatar;
}
