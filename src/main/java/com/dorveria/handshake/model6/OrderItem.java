/*
 * Gson-mapped order row: uid, integer id and price, a status string, a meeting count and topic
 * text.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class OrderItem {
    @SerializedName("uid")
    private String uid;
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * The JSON key abstract maps to summary.
     */
    @SerializedName("abstract")
    private String summary;
    @SerializedName("price")
    private Integer price;
    @SerializedName("status")
    private String status;
    @SerializedName("meets_count")
    private Integer meetsCount;
}
