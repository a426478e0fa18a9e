/*
 * Gson request body with a single integer under the JSON key "amount".
 */
package com.dorveria.handshake.client.model;

import com.google.gson.annotations.SerializedName;

public class AmountRequest {

    @SerializedName("amount")
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
