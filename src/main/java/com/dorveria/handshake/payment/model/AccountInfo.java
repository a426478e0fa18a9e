/*
 * Payout account identity: the account id, holder name and ID number strings read from JSON.
 */
package com.dorveria.handshake.payment.model;

import com.google.gson.annotations.SerializedName;

public final class AccountInfo {
    @SerializedName("account_id")
    private String accountId;
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("id_number")
    private String idNumber;
}
