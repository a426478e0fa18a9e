package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 简单话题信息      ["id", "title"]
 */
public class Topic {

    /**
     * id
     */
    @SerializedName("id")
    private Integer id;

    /**
     * title
     */
    @SerializedName("title")
    private String title;
}
