package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 简单目标信息      ["target_id", "target_type"]
 */
public class TargetRef {

    /**
     * target_id
     */
    @SerializedName("target_id")
    private Integer targetId;

    /**
     * target_type
     */
    @SerializedName("target_type")
    private String targetType;
}
