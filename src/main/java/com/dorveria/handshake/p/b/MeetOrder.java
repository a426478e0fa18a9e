package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 订单信息
 */
public class MeetOrder {

    /**
     * meet_id
     */
    @SerializedName("meet_id")
    private String meetId;

    /**
     * order_id
     */
    @SerializedName("order_id")
    private String orderId;

    /**
     * price
     */
    @SerializedName("price")
    private Integer price;

    /**
     * status
     */
    @SerializedName("status")
    private String status;
}
