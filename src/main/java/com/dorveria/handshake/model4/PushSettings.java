/*
 * Holds two push flags, one for chat messages and one for square messages; neither has an
 * accessor.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class PushSettings {
    @SerializedName("is_push_chat_msg")
    private Boolean isPushChatMsg;
    @SerializedName("is_push_square_msg")
    private Boolean isPushSquareMsg;
}
