/*
 * Gson parses a members list plus a topic object and a party object; only the members list has a
 * getter.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartyMembers {

    @SerializedName("members")
    private List<MemberLite> members;

    @SerializedName("topic")
    private EventDetail topic;

    @SerializedName("party")
    private ChatInfo party;

    public List<MemberLite> getMembers() {
        return members;
    }
}
