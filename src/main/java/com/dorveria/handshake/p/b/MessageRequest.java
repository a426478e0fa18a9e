/*
 * Gson-mapped message body of content, duration, a list of keys and a type; the boxed duration may
 * stay null.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageRequest {
    @SerializedName("content")
    private String content;

    @SerializedName("duration")
    private Integer duration;

    @SerializedName("keys")
    private List<String> keys;

    @SerializedName("type")
    private String type;
}
