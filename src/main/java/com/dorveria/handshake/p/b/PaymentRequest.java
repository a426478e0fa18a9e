/*
 * Gson-mapped payment request naming the target, order type and trade type, plus a return URL and
 * two campaign tags sent as utm_campaign and utm_source.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class PaymentRequest {
    @SerializedName("distribution_id")
    private Integer distributionId;

    @SerializedName("order_type")
    private String orderType;

    @SerializedName("return_url")
    private String returnUrl;

    @SerializedName("target_id")
    private String targetId;

    @SerializedName("trade_type")
    private String tradeType;

    @SerializedName("utm_campaign")
    private String utmCampaign;

    @SerializedName("utm_source")
    private String utmSource;
}
