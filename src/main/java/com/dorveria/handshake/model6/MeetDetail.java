/*
 * Gson-mapped meeting offer: text, image strings and three nested objects, for its price, its
 * price settings and its mentor summary, each filled from its own JSON object.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MeetDetail {
    @SerializedName("id")
    private Integer id;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("images")
    private List<String> images;
    @SerializedName("meet_price")
    private DiscountInfo meetPrice;
    @SerializedName("price_settings")
    private OfferPriceSettings priceSettings;
    @SerializedName("mentor")
    private MentorSummary mentor;
}
