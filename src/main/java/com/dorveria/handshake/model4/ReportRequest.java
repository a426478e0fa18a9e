/*
 * Smaller report body naming one target_id with its target_type, type and reason. All four are
 * plain strings set one at a time before the object is serialized.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ReportRequest {
    @SerializedName("reason")
    private String reason;
    @SerializedName("target_id")
    private String targetId;
    @SerializedName("target_type")
    private String targetType;
    @SerializedName("type")
    private String type;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
