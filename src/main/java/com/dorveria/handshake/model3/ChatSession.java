/*
 * Holds a chat session's integer account id, channel id, token and emchat id, each read by Gson
 * from the JSON key in its annotation.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

public class ChatSession {
    @SerializedName("a_id")
    private Integer accountId;

    @SerializedName("channel_id")
    private String channelId;

    @SerializedName("emchat_id")
    private String emchatId;

    @SerializedName("token")
    private String token;

    public Integer getAccountId() {
        return accountId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getToken() {
        return token;
    }
}
