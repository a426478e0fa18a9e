/*
 * Discount entry parsed from JSON, with start and end dates kept as strings. Only discount and
 * first name can be read, and since discount is a boxed Integer, unboxing it throws
 * NullPointerException when the key was missing.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class DiscountItem {
    @SerializedName("date_end")
    private String dateEnd;
    @SerializedName("date_start")
    private String dateStart;
    @SerializedName("discount")
    private Integer discount;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("id")
    private Integer id;
    @SerializedName("intro")
    private String intro;
    @SerializedName("name")
    private String name;

    public Integer getDiscount() { return discount; }
    public String getFirstName() { return firstName; }
}
