/*
 * Gson-mapped question with text, creation times, rank, reward, author uid, creator type and
 * optional pictures and voice. Only the voice and picture fields have getters.
 */
package com.dorveria.handshake.p.b;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 投稿
 */
public class Question {
    /**
     * content
     */
    @SerializedName("content")
    private String content;

    /**
     * date_created
     */
    @SerializedName("date_created")
    private String dateCreated;

    /**
     * format_time
     */
    @SerializedName("format_time")
    private String formatTime;

    /**
     * id
     */
    @SerializedName("id")
    private Integer id;

    /**
     * picture
     */
    @SerializedName("picture")
    private List<String> picture;

    /**
     * question_rank
     */
    @SerializedName("question_rank")
    private Integer questionRank;

    /**
     * reward_amount
     */
    @SerializedName("reward_amount")
    private Integer rewardAmount;

    /**
     * type
     */
    @SerializedName("type")
    private String type;

    /**
     * uid
     */
    @SerializedName("uid")
    private String uid;

    /**
     * voice
     */
    @SerializedName("voice")
    private VoiceInfo voice;

    /**
     * creator_type
     */
    @SerializedName("creator_type")
    private String creatorType;

    /**
     * Returns the nested VoiceInfo as parsed, or null when the JSON had no voice key.
     */
    public VoiceInfo getVoice() {
        return voice;
    }

    /**
     * Returns the stored list itself rather than a copy, so changing it changes this object; null
     * when the key was absent.
     */
    public List<String> getPicture() {
        return picture;
    }
}
