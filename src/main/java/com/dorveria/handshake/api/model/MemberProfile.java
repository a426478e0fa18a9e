/*
 * Maps one station participant from JSON, tying a record id to its station and user ids and
 * carrying display data such as nickname, avatar, gender and city.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A station participant's profile.
 */
public class MemberProfile {
    @SerializedName("id")
    private String id;

    @SerializedName("station_id")
    private String stationId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("type")
    private String type;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Gender arrives as a number; the boxed Integer keeps it null when absent.
     */
    @SerializedName("gender")
    private Integer gender;

    @SerializedName("date_created")
    private String dateCreated;

    @SerializedName("city")
    private String city;

    @SerializedName("status")
    private String status;
}
