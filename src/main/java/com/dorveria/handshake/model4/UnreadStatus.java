/*
 * Holds one flag for unread messages; it is null when the reply omits has_unread_msgs.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class UnreadStatus {
    @SerializedName("has_unread_msgs")
    private Boolean hasUnreadMsgs;

    public Boolean hasUnreadMsgs() {
        return hasUnreadMsgs;
    }
}
