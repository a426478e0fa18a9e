/*
 * Maps the JSON keys from and user_id; no accessors are declared.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class MessageSource {
    @SerializedName("from")
    private String from;
    @SerializedName("user_id")
    private String userId;
}
