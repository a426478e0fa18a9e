/*
 * Same two JSON keys as ChatDistribution, but both the chat id and the Boolean flag have getters.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class ChatStatus {
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("is_distributed")
    private Boolean isDistributed;

    public String getChatId() { return chatId; }
    public Boolean getIsDistributed() { return isDistributed; }
}
