/*
 * Gson model of one fund entry: its type, creation date string, the paying user as a nested
 * UserSummary, integer amount and order id.
 */
package com.dorveria.handshake.client.model;

import com.google.gson.annotations.SerializedName;

public class FundRecord {

    @SerializedName("fund_type")
    private String fundType;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("payer")
    private UserSummary payer;

    @SerializedName("amount")
    private Integer amount;

    @SerializedName("order_id")
    private String orderId;

}
