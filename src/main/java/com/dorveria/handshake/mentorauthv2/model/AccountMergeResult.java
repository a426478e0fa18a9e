package com.dorveria.handshake.mentorauthv2.model;

import com.google.gson.annotations.SerializedName;

import com.dorveria.handshake.auth.model.AccountInfo;

/**
 * Reply of mentorauthv2 AuthApi.login: whether the WeChat identity was merged into the current
 * account, or else the account it already belongs to.
 */
public class AccountMergeResult {
    @SerializedName("merge_required")
    private Boolean mergeRequired;
    @SerializedName("account")
    private AccountInfo account;

    public Boolean getMergeRequired() {
        return mergeRequired;
    }

    public AccountInfo getAccount() {
        return account;
    }
}
