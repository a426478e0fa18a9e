/*
 * Pairs a user id with an Integer countdown. getCountdown can return null, so unboxing it without
 * a check throws.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CountdownInfo {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("countdown")
    private Integer countdown;

    public Integer getCountdown() {
        return countdown;
    }

    public String getUserId() {
        return userId;
    }
}
