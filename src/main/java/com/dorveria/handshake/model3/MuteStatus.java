/*
 * Holds a mute flag and three integers from the same body: left_times, per_msg_word_limit and
 * time_interval. Only left_times has a setter, so callers can adjust that count on a decoded
 * instance.
 */
package com.dorveria.handshake.model3;

import com.google.gson.annotations.SerializedName;

/**
 * 禁言状态
 */
public class MuteStatus {
    @SerializedName("is_muted")
    private Boolean isMuted;

    @SerializedName("left_times")
    private Integer leftTimes;

    @SerializedName("per_msg_word_limit")
    private Integer perMsgWordLimit;

    @SerializedName("time_interval")
    private Integer timeInterval;

    /**
     * Returns a Boolean that is null when is_muted is absent, so test it with Boolean.TRUE.equals
     * rather than by unboxing.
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

    public void setLeftTimes(Integer leftTimes) {
        this.leftTimes = leftTimes;
    }
}
