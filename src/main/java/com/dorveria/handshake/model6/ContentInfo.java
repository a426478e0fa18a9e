/*
 * Wraps a single "content" string from JSON, bound by Gson.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class ContentInfo {
    @SerializedName("content")
    private String content;

}
