/*
 * Response of the mobile and Weixin bind calls in AccountService: an ok flag plus two UserInfo
 * objects, under "account" and "merged", read through getters.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class BindResult {

    @SerializedName("ok")
    private Boolean ok;

    @SerializedName("account")
    private UserInfo account;

    @SerializedName("merged")
    private UserInfo merged;

    public UserInfo getAccount() {
        return account;
    }

    public UserInfo getMerged() {
        return merged;
    }

    public Boolean getOk() {
        return ok;
    }
}
