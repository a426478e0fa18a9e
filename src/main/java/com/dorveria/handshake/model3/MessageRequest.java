/*
 * A request body holding message content and a user id, filled through its two setters and written
 * out by Gson under the keys content and user_id.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class MessageRequest {
    @SerializedName("content")
    private String content;

    @SerializedName("user_id")
    private String userId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
