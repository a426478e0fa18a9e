package com.dorveria.handshake.mentorbankv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Bank balance; null when the key is absent.
 */
public class BalanceInfo {
    @SerializedName("balance")
    private Integer balance;

    public Integer getBalance() {
        return balance;
    }
}
