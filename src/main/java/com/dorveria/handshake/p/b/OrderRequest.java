package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 创建订单请求
 */
public class OrderRequest {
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
     * target_id
     */
    @SerializedName("target_id")
    private String targetId;
}
