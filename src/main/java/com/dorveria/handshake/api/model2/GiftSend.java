/*
 * Gson model combining a nested Invitee object with an Integer amount and a gift type string.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class GiftSend {

    @SerializedName("invitee")
    private Invitee invitee;

    @SerializedName("amount")
    private Integer amount;

    @SerializedName("gift_type")
    private String giftType;
}
