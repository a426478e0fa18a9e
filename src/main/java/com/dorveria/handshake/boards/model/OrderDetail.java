/*
 * Gson model of one detail entry: an order string, a title, content and exactly three separate
 * image slots, each possibly null.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public final class OrderDetail {

    @SerializedName("order")
    private String order;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("image1")
    private String image1;

    @SerializedName("image2")
    private String image2;

    @SerializedName("image3")
    private String image3;
}
