/*
 * Gson wrapper around a single gift_type string, nested inside GiftTrade.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class GiftType {

    @SerializedName("gift_type")
    private String giftType;
}
