/*
 * Topic reference holding a numeric id, a title and a separate uid string.
 */
package com.dorveria.handshake.network.model3;

import com.google.gson.annotations.SerializedName;

public class Topic {
    //  话题ID
    @SerializedName("id")
    private Integer id;
    //  话题标题
    @SerializedName("title")
    private String title;
    //  话题uid
    @SerializedName("uid")
    private String uid;
}
