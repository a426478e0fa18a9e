/*
 * Pairs a text body with a list of picture strings, mapped by Gson from the content and picture
 * keys.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentPicture {
    @SerializedName("content")
    private String content; // 文字内容
    @SerializedName("picture")
    private List<String> picture; // 图片内容
}
