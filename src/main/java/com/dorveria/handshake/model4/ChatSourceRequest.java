/*
 * Pairs a source string with a target user id under the JSON keys "source" and "to_user_id"; both
 * fields can be set and read back.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatSourceRequest {

    @SerializedName("source")
    private String source;

    @SerializedName("to_user_id")
    private String toUserId;

    public void setSource(String source) {
        this.source = source;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getSource() {
        return source;
    }

    public String getToUserId() {
        return toUserId;
    }
}
