/*
 * Gson-mapped short mentor listing: identity fields, an avatar, a nested DiscountInfo for the meet
 * price, and topics parsed as Article objects.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MentorBrief {
    @SerializedName("uid")
    private String uid;
    @SerializedName("name")
    private String name;
    @SerializedName("title")
    private String title;
    @SerializedName("occupation")
    private String occupation;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("meet_price")
    private DiscountInfo meetPrice;
    @SerializedName("topics")
    private List<Article> topics;
}
