/*
 * Holds a token's ttl and user id from JSON; ttl is a boxed Integer and is null when the key is
 * absent.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {
    @SerializedName("ttl")
    private Integer ttl;

    @SerializedName("user_id")
    private String userId;

    public Integer getTtl() {
        return ttl;
    }

    public String getUserId() {
        return userId;
    }
}
