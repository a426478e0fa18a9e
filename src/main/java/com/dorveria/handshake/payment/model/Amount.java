/*
 * Wraps one int amount, which reads as 0 when the key is missing.
 */
package com.dorveria.handshake.payment.model;

import com.google.gson.annotations.SerializedName;

public final class Amount {
    @SerializedName("amount")
    private int amount;
}
