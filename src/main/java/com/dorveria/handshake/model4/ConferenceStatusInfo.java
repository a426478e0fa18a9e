/*
 * Adds a Boolean "status" to the three conference keys, and because status is boxed it is null
 * when the key is missing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ConferenceStatusInfo {
    @SerializedName("conference_id")
    private String conferenceId;
    @SerializedName("conference_pwd")
    private String conferencePwd;
    @SerializedName("emchat_id")
    private String emchatId;
    @SerializedName("status")
    private Boolean status;
}
