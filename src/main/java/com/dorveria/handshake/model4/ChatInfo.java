/*
 * Holds a chat's id, name and status as read from JSON; with no accessors, only reflection-based
 * tools such as Gson reach the fields.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatInfo {
    @SerializedName("chat_id")
    private String chatId;
    @SerializedName("name")
    private String name;
    @SerializedName("status")
    private String status;
}
