/*
 * Gson-mapped response holding only the payment_key string.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

public class PaymentInfo {

    @SerializedName("payment_key")
    private String paymentKey;
}
