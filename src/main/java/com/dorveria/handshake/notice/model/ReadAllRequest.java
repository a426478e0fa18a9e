/*
 * Gson body with is_all_read, target_id and target_type fields. It has no accessors.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class ReadAllRequest {

    @SerializedName("is_all_read")
    private Boolean isAllRead;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_type")
    private String targetType;
}
