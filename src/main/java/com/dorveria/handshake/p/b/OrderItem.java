package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 订单信息      ["id", "meet", "order_type", "pay_type", "price", "is_deletable"]
 */
public class OrderItem {

    /**
     * id
     */
    @SerializedName("id")
    private String id;

    /**
     * meet
     */
    @SerializedName("meet")
    private Meet meet;

    /**
     * order_type
     */
    @SerializedName("order_type")
    private String orderType;

    /**
     * pay_type
     */
    @SerializedName("pay_type")
    private String payType;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;

    /**
     * is_deletable
     */
    @SerializedName("is_deletable")
    private Boolean isDeletable;
}
