/*
 * Holds a message length and a target user id for Gson; no method here sets or reads them.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class MessageRequest3 {

    @SerializedName("msg_length")
    private Integer msgLength;

    @SerializedName("to_user_id")
    private String toUserId;
}
