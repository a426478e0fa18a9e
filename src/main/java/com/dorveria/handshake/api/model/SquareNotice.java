package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The square messages entry of the message list: when it last changed and how many are unread.
 */
public class SquareNotice {
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("unread_count")
    private Integer unreadCount;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }
}
