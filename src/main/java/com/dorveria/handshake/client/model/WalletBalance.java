/*
 * Gson model pairing an integer balance with the uid it belongs to.
 */
package com.dorveria.handshake.client.model;

import com.google.gson.annotations.SerializedName;

public class WalletBalance {

    @SerializedName("balance")
    private Integer balance;

    @SerializedName("uid")
    private String uid;

}
