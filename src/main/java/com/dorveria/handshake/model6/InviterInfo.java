/*
 * Carries one inviter uid from the JSON key "inviter_uid".
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

public class InviterInfo {
    @SerializedName("inviter_uid")
    private String inviterUid;
}
