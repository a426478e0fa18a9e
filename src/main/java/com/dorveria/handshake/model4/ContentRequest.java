/*
 * Request body wrapping one content string under the JSON key content.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ContentRequest {
    @SerializedName("content")
    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
