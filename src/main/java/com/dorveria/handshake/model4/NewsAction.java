/*
 * Holds one action on a news item: the acting user, the news card it targets, and a preformatted
 * time string. Gson fills the fields, and none has an accessor.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class NewsAction {
    @SerializedName("action_type")
    private String actionType;
    @SerializedName("content_msg")
    private String contentMsg;
    @SerializedName("id")
    private Integer id;
    @SerializedName("is_deleted")
    private Boolean isDeleted;
    @SerializedName("news")
    private LiteCard news;
    @SerializedName("user")
    private UserBrief user;
    /**
     * The time comes as a ready-formatted string from the reply and is not parsed here.
     */
    @SerializedName("zh_format_time")
    private String zhFormatTime;
}
