/*
 * Uses the same three keys as ConferenceAccess (conference_id, conference_pwd and emchat_id) in a
 * separate type with no accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ConferenceCredentials {
    @SerializedName("conference_id")
    private String conferenceId;
    @SerializedName("conference_pwd")
    private String conferencePwd;
    @SerializedName("emchat_id")
    private String emchatId;
}
