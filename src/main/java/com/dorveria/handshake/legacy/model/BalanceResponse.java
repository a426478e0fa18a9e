/*
 * The balance is a boxed Integer, so a reply without it yields null rather than zero.
 */
package com.dorveria.handshake.legacy.model;

import com.google.gson.annotations.SerializedName;

/**
 * The old account's balance (OldBankService.getBalance).
 */
public class BalanceResponse {
    @SerializedName("balance")
    private Integer balance;

    public Integer getBalance() {
        return balance;
    }
}
