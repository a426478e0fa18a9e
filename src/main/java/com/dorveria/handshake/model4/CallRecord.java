/*
 * Call log body with the entry and leave times as raw strings, a connected flag and a talk
 * duration, mapped to snake_case keys.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class CallRecord {
    @SerializedName("date_entered")
    private String dateEntered;
    @SerializedName("date_left")
    private String dateLeft;
    /**
     * There is no setter for this field, so on objects built in code it stays null.
     */
    @SerializedName("on_connected")
    private Boolean onConnected;
    @SerializedName("talk_duration")
    private Integer talkDuration;

    public void setDateEntered(String dateEntered) {
        this.dateEntered = dateEntered;
    }

    public void setDateLeft(String dateLeft) {
        this.dateLeft = dateLeft;
    }

    public void setTalkDuration(Integer talkDuration) {
        this.talkDuration = talkDuration;
    }
}
