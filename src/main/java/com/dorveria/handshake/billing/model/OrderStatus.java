/*
 * Gson-mapped pair of order id and status, both kept as strings.
 */
package com.dorveria.handshake.billing.model;

import com.google.gson.annotations.SerializedName;

public class OrderStatus {

    // 订单 ID
    @SerializedName("order_id")
    private String orderId;

    // 订单状态
    @SerializedName("status")
    private String status;
}
