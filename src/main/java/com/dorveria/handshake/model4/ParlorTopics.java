package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * A parlor session started through ParlorApi.updateParlorTopics: the voice app id, channel and token
 * to join it with.
 */
public class ParlorTopics {
    @SerializedName("app_id")
    private String appId;
    @SerializedName("channel_id")
    private String channelId;
    @SerializedName("token")
    private String token;

    public String getAppId() {
        return appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getToken() {
        return token;
    }
}
