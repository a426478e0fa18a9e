package com.dorveria.handshake.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of OldBankService.createAccount/updateAccount: the Alipay account to pay out to and its
 * owner's name and id number.
 */
public class WithdrawAccountRequest {
    @SerializedName("account_id")
    private String accountId;
    @SerializedName("name")
    private String name;
    @SerializedName("id_number")
    private String idNumber;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }
}
