/*
 * Gson-mapped voice clip read through its two getters; Question hands it out through getVoice.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

/**
 * 语音信息
 */
public class VoiceInfo {

    /**
     * duration
     */
    @SerializedName("duration")
    private Integer duration;

    /**
     * url
     */
    @SerializedName("url")
    private String url;

    /**
     * Boxed, so null when no duration key was sent, and unboxing that null would throw.
     */
    public Integer getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }
}
