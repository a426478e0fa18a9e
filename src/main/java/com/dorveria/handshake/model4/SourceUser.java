/*
 * Holds the from and user_id keys, which can only be set through the class. Gson maps them under
 * those names when it writes the object as well as when it reads it.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class SourceUser {
    @SerializedName("from")
    private String from;
    @SerializedName("user_id")
    private String userId;

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
