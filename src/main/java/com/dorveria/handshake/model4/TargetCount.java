/*
 * Request body pairing a target_id with a target_count, both set through setters.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class TargetCount {
    /**
     * Boxed, so an unset count becomes null in the JSON, or is left out, rather than being sent as
     * zero.
     */
    @SerializedName("target_count")
    private Integer targetCount;
    @SerializedName("target_id")
    private String targetId;

    public void setTargetCount(Integer targetCount) {
        this.targetCount = targetCount;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
