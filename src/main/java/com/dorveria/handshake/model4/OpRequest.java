/*
 * Pairs an op string with a user id under the op and user_id keys.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class OpRequest {
    @SerializedName("op")
    private String op;
    @SerializedName("user_id")
    private String userId;
}
