/*
 * Two boxed push flags read from is_push_square_msg and is_push_chat_msg.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class PushSettings2 {
    @SerializedName("is_push_square_msg")
    private Boolean pushSquareMsg;
    @SerializedName("is_push_chat_msg")
    private Boolean pushChatMsg;
}
