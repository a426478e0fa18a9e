/*
 * Gson model of one trade record, holding two UserSummary parties, a nested GiftType, an Integer
 * amount and a trade type string.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class GiftTrade {

    @SerializedName("uid")
    private String uid;

    @SerializedName("payer")
    private UserSummary payer;

    @SerializedName("payee")
    private UserSummary payee;

    @SerializedName("gift")
    private GiftType gift;

    @SerializedName("amount")
    private Integer amount;

    /**
     * Kept as the raw JSON string; nothing here parses it into a date.
     */
    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("trade_type")
    private String tradeType;
}
