package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 支付请求
 */
public class PayRequest {
    /**
     * distribution_id
     */
    @SerializedName("distribution_id")
    private Integer distributionId;

    /**
     * order_type
     */
    @SerializedName("order_type")
    private String orderType;

    /**
     * target_id
     */
    @SerializedName("target_id")
    private String targetId;

    /**
     * trade_type
     */
    @SerializedName("trade_type")
    private String tradeType;
}
