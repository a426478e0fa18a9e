/*
 * Parses a chat id and a distributed flag; only the flag has a getter, and it may return null.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ChatDistribution {
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("is_distributed")
    private Boolean isDistributed;

    public Boolean getIsDistributed() { return isDistributed; }
}
