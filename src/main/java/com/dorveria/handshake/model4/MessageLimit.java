/*
 * Request body giving a msg_length and the to_user_id it applies to.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class MessageLimit {
    /**
     * Boxed so an unset length stays null instead of defaulting to zero.
     */
    @SerializedName("msg_length")
    private Integer msgLength;
    @SerializedName("to_user_id")
    private String toUserId;

    public void setMsgLength(Integer msgLength) {
        this.msgLength = msgLength;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
