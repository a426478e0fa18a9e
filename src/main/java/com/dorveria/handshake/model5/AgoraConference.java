/*
 * Holds four values parsed from one reply. None of them is checked or changed here.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

/**
 * A room's voice conference credentials (RoomApi.getAgoraConference).
 */
public class AgoraConference {
    /**
     * The JSON key a_id is mapped onto accountId only by this annotation, so changing the
     * annotation value breaks parsing.
     */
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

    public String getEmchatId() {
        return emchatId;
    }

    public String getToken() {
        return token;
    }
}
