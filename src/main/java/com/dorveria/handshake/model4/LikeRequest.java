/*
 * Like body keyed by target_id, target_type and is_liking, held in private fields with no
 * accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class LikeRequest {
    @SerializedName("target_id")
    private Integer targetId;
    @SerializedName("is_liking")
    private Boolean liking;
    @SerializedName("target_type")
    private String targetType;

}
