/*
 * Gson body with category, is_read and notice_id fields. It has no setters or getters.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class NoticeReadRequest {

    @SerializedName("category")
    private String category;
    @SerializedName("is_read")
    private Boolean isRead;
    @SerializedName("notice_id")
    private String noticeId;
}
