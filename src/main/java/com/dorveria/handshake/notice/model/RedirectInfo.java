/*
 * Target details nested in Notice and NoticeSummary. messageType has no getter, unlike targetId
 * and targetType.
 */
package com.dorveria.handshake.notice.model;

import com.google.gson.annotations.SerializedName;

public class RedirectInfo {

    @SerializedName("message_type")
    private String messageType;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_type")
    private String targetType;

    public String getTargetId() {
        return targetId;
    }

    public String getTargetType() {
        return targetType;
    }
}
