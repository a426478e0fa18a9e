package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 初始信息      ["content", "picture"]
 */
public class InitialMessage {

    /**
     * content
     */
    @SerializedName("content")
    private String content;

    /**
     * picture
     */
    @SerializedName("picture")
    private List<String> picture;
}
