/*
 * Gson model of the reply from getNoticeSummary. It carries the latest notice's content and sender
 * plus an unread count.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class NoticeSummary {

    @SerializedName("content")
    private String content;
    @SerializedName("date_created")
    private String dateCreated;
    @SerializedName("format_time")
    private String formatTime;
    @SerializedName("redirect_info")
    private RedirectInfo redirectInfo;
    @SerializedName("sender")
    private UserProfile sender;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_type")
    private String targetType;
    @SerializedName("unread_count")
    private Integer unreadCount;

    public String getContent() {
        return content;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public UserProfile getSender() {
        return sender;
    }

    /**
     * This is a boxed Integer and is null when unread_count is absent, so check it before doing
     * arithmetic.
     */
    public Integer getUnreadCount() {
        return unreadCount;
    }
}
