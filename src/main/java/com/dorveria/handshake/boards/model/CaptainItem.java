/*
 * Gson model of one list entry with an id, a content string and an avatar string. Only the id and
 * avatar have getters; content is filled by Gson but not exposed here.
 */
package com.dorveria.handshake.boards.model;

import com.google.gson.annotations.SerializedName;

public class CaptainItem {

    @SerializedName("captain_id")
    private String captainId;

    @SerializedName("captain_content")
    private String captainContent;

    @SerializedName("captain_avatar")
    private String captainAvatar;

    public String getCaptainAvatar() {
        return captainAvatar;
    }

    public String getCaptainId() {
        return captainId;
    }

}
