/*
 * Gson-mapped comment made of an integer id, text content and a uid string.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Comment {
    @SerializedName("id")
    private Integer id;
    @SerializedName("content")
    private String content;
    @SerializedName("uid")
    private String uid;
}
