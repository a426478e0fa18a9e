/*
 * Gson-mapped article with an id, title, body and type.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Article {
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * The JSON key "abstract" is a Java keyword, so its value goes into summary.
     */
    @SerializedName("abstract")
    private String summary;
    @SerializedName("type")
    private String type;
}
