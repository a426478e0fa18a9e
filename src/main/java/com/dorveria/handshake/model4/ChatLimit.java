/*
 * Gson maps four chat-limit values from snake_case JSON keys onto boxed fields, so a key missing
 * from the JSON leaves its field null rather than 0 or false.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class ChatLimit {

    @SerializedName("left_times")
    private Integer leftTimes;

    @SerializedName("per_msg_word_limit")
    private Integer perMsgWordLimit;

    @SerializedName("time_interval")
    private Integer timeInterval;

    @SerializedName("is_muted")
    private Boolean isMuted;

    /**
     * Returns null, not false, when "is_muted" was absent, so unboxing it in a condition throws.
     */
    public Boolean getIsMuted() {
        return isMuted;
    }

    public Integer getLeftTimes() {
        return leftTimes;
    }

    public Integer getPerMsgWordLimit() {
        return perMsgWordLimit;
    }

    public Integer getTimeInterval() {
        return timeInterval;
    }

    public void setIsMuted(Boolean isMuted) {
        this.isMuted = isMuted;
    }

    public void setLeftTimes(Integer leftTimes) {
        this.leftTimes = leftTimes;
    }
}
