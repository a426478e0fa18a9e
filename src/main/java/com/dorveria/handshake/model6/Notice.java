/*
 * Gson-mapped notice with an integer id, a title and content.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class Notice {
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
}
