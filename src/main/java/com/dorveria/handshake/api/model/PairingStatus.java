/*
 * Maps the reply describing the pairing state between two users: a status string, friend and
 * sponsor flags, a countdown, fraud info, both users' profiles, the target user id and the
 * member's online status. Getters return the parsed values unchanged.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Pairing status between two users.
 */
public class PairingStatus {
    @SerializedName("status")
    private String status;

    @SerializedName("is_friend")
    private Boolean isFriend;

    @SerializedName("is_sponsor")
    private Boolean isSponsor;

    /**
     * The Integer countdown stays null when absent, so check it before doing arithmetic with it.
     */
    @SerializedName("countdown")
    private Integer countdown;

    @SerializedName("fraud_info")
    private String fraudInfo;

    @SerializedName("from_user_profile")
    private UserProfile fromUserProfile;

    @SerializedName("to_user_id")
    private String toUserId;

    @SerializedName("to_user_profile")
    private UserProfile toUserProfile;

    @SerializedName("member")
    private OnlineStatus member;

    public Integer getCountdown() { return countdown; }
    public String getFraudInfo() { return fraudInfo; }
    public UserProfile getFromUserProfile() { return fromUserProfile; }
    /**
     * Returns the boxed is_friend value, which may be null, so unbox only after a null check.
     */
    public Boolean isFriend() { return isFriend; }
    public String getStatus() { return status; }
    public String getToUserId() { return toUserId; }
    public UserProfile getToUserProfile() { return toUserProfile; }
}
