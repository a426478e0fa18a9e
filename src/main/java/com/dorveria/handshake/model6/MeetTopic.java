/*
 * Gson-mapped meeting topic that adds a price, meeting count, price settings and images to the id,
 * title, content, summary and type fields that Article also has.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeetTopic {
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * The key "abstract" maps to summary.
     */
    @SerializedName("abstract")
    private String summary;
    @SerializedName("type")
    private String type;
    @SerializedName("meet_price")
    private DiscountInfo meetPrice;
    @SerializedName("meets_count")
    private Integer meetsCount;
    @SerializedName("price_settings")
    private OfferPriceSettings priceSettings;
    @SerializedName("images")
    private List<String> images;
}
