/*
 * Gson-mapped pair of a uid and a gift type string.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class GiftRecord {
    @SerializedName("uid")
    private String uid;
    @SerializedName("gift_type")
    private String giftType;
}
