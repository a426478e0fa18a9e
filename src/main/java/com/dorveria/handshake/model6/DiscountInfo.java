/*
 * Gson binding for the discount and price fields of one JSON object.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class DiscountInfo {
    /**
     * Boxed Integer and Boolean fields stay null when a key is absent, rather than becoming 0 or
     * false.
     */
    @SerializedName("discount_count")
    private Integer discountCount;

    @SerializedName("is_open_discount")
    private Boolean isOpenDiscount;

    @SerializedName("left_discount_count")
    private Integer leftDiscountCount;

    @SerializedName("original_price")
    private Integer originalPrice;

    @SerializedName("pay_type")
    private String payType;

    @SerializedName("price")
    private Integer price;

}
