/*
 * Gson body carrying a single string under the key content.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class ContentRequest {
    @SerializedName("content")
    private String content;
}
