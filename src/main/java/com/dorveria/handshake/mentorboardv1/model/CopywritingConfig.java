/*
 * Gson model holding six independent texts; nothing here chooses among them, so the caller picks
 * one by meet type and side.
 */
package com.dorveria.handshake.mentorboardv1.model;

import com.google.gson.annotations.SerializedName;

/**
 * The texts of the "meets_copywriting_config" board explaining a meet, per meet type (offline,
 * voice, any other) and per side (mentor, mentee).
 */
public class CopywritingConfig {
    /**
     * Gson fills these fields by reflection, so no setters are needed, and a field can be renamed
     * without harm as long as its SerializedName stays.
     */
    @SerializedName("offline_mentor_text")
    private String offlineMentorText;
    @SerializedName("offline_mentee_text")
    private String offlineMenteeText;
    @SerializedName("voice_mentor_text")
    private String voiceMentorText;
    @SerializedName("voice_mentee_text")
    private String voiceMenteeText;
    @SerializedName("default_mentor_text")
    private String defaultMentorText;
    @SerializedName("default_mentee_text")
    private String defaultMenteeText;

    /**
     * Like every getter here, it returns null when its key was absent from the board item.
     */
    public String getOfflineMentorText() {
        return offlineMentorText;
    }

    public String getOfflineMenteeText() {
        return offlineMenteeText;
    }

    public String getVoiceMentorText() {
        return voiceMentorText;
    }

    public String getVoiceMenteeText() {
        return voiceMenteeText;
    }

    public String getDefaultMentorText() {
        return defaultMentorText;
    }

    public String getDefaultMenteeText() {
        return defaultMenteeText;
    }
}
