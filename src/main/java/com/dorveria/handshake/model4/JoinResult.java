/*
 * Join response that holds a status string, an AppliedUserCount under the "code" key and a
 * UserBrief2 profile.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class JoinResult {
    @SerializedName("status")
    private String status;
    @SerializedName("code")
    private AppliedUserCount code;
    @SerializedName("user_profile")
    private UserBrief2 userProfile;
}
