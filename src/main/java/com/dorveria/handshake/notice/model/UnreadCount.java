/*
 * Maps the single unread_count value, which is null when absent.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class UnreadCount {

    @SerializedName("unread_count")
    private Integer unreadCount;
}
