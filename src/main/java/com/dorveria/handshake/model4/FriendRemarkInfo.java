/*
 * Carries the friend_remark and self_cover strings from JSON, with no accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class FriendRemarkInfo {
    @SerializedName("friend_remark")
    private String friendRemark;
    @SerializedName("self_cover")
    private String selfCover;
}
