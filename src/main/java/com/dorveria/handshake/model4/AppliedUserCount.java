/*
 * Wraps one Integer read from the "applied_user_count" key, which is null if the key is absent.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class AppliedUserCount {
    @SerializedName("applied_user_count")
    private Integer appliedUserCount;
}
