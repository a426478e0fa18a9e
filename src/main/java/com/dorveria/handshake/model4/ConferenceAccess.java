/*
 * Holds a conference id, the conferencePwd string and an emchat id parsed from JSON, in private
 * fields without accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ConferenceAccess {
    @SerializedName("conference_id")
    private String conferenceId;
    @SerializedName("conference_pwd")
    private String conferencePwd;
    @SerializedName("emchat_id")
    private String emchatId;
}
