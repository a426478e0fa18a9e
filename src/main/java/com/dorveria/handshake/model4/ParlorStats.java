/*
 * Holds an active parlor count and an is_new flag parsed from JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ParlorStats {
    @SerializedName("active_parlor_count")
    private Integer activeParlorCount;
    @SerializedName("is_new")
    private Boolean isNew;

}
