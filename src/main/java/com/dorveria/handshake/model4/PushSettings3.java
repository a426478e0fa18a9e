/*
 * Two push flags, for chat and square messages, read by Gson.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class PushSettings3 {
    @SerializedName("is_push_chat_msg")
    private Boolean isPushChatMsg;
    @SerializedName("is_push_square_msg")
    private Boolean isPushSquareMsg;

    /**
     * Null when the key is absent.
     */
    public Boolean getIsPushChatMsg() {
        return isPushChatMsg;
    }
}
