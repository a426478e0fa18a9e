/*
 * Parsed response reporting, for one chat_id, whether it has been distributed.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatDistribution {
    @SerializedName("chat_id")
    private String chatId;
    /**
     * Boxed Boolean: null when the key is absent, so compare with Boolean.TRUE rather than
     * unboxing.
     */
    @SerializedName("is_distributed")
    private Boolean isDistributed;

    public String getChatId() {
        return chatId;
    }

    public Boolean getIsDistributed() {
        return isDistributed;
    }
}
