/*
 * Gson-mapped wrapper holding a data string and a message type, exposing only data.
 */
package com.dorveria.handshake.intent;

import com.google.gson.annotations.SerializedName;

public final class MessageEnvelope {
    @SerializedName("data") private String data;
    @SerializedName("message_type") private String messageType;

    public String getData() {
        return data;
    }
}
