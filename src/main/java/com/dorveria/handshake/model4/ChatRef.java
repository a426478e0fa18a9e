/*
 * Holds one chat identifier, mapped from the JSON key chat_id.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatRef {
    @SerializedName("chat_id")
    private String chatId;
}
