/*
 * Gson model pairing a uid string with an Integer balance that stays null when absent.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class Balance {
    @SerializedName("uid")
    private String uid;

    @SerializedName("balance")
    private Integer balance;
}
