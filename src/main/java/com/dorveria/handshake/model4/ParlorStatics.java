/*
 * Holds counters parsed by Gson. They are read-only, and each field is null when its key is
 * missing.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * A parlor owner's counters: fans, likes, comments and shares, and the four figures of the
 * personal stats row.
 */
public class ParlorStatics {
    /**
     * Every counter is an Integer, so check it for null before using it as an int. Otherwise
     * unboxing throws NullPointerException.
     */
    @SerializedName("fan_count")
    private Integer fanCount;
    @SerializedName("like_count")
    private Integer likeCount;
    @SerializedName("comment_count")
    private Integer commentCount;
    @SerializedName("share_count")
    private Integer shareCount;
    /**
     * The four row figures map in order to first_count through fourth_count, so a screen can only
     * tell them apart by position.
     */
    @SerializedName("first_count")
    private Integer firstCount;
    @SerializedName("second_count")
    private Integer secondCount;
    @SerializedName("third_count")
    private Integer thirdCount;
    @SerializedName("fourth_count")
    private Integer fourthCount;

    public Integer getFanCount() {
        return fanCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public Integer getFirstCount() {
        return firstCount;
    }

    public Integer getSecondCount() {
        return secondCount;
    }

    public Integer getThirdCount() {
        return thirdCount;
    }

    public Integer getFourthCount() {
        return fourthCount;
    }
}
