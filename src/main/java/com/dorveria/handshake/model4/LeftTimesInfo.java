/*
 * Holds one Integer from "left_times", which is null when the key is missing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class LeftTimesInfo {
    @SerializedName("left_times")
    private Integer leftTimes;
}
