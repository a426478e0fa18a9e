/*
 * Holds an account id, emchat id, token and channel id mapped from JSON keys. It has getters and
 * setters, so it can be parsed from a response or built up in code.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChannelAuthInfo {
    /**
     * This is an Integer, so a missing "a_id" key yields null, and unboxing getAccountId then
     * throws NullPointerException.
     */
    @SerializedName("a_id")
    private Integer accountId;
    @SerializedName("emchat_id")
    private String emchatId;
    @SerializedName("token")
    private String token;
    @SerializedName("channel_id")
    private String channelId;

    public Integer getAccountId() {
        return accountId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getToken() {
        return token;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public void setEmchatId(String emchatId) {
        this.emchatId = emchatId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
