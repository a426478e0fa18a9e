/*
 * Holds the other user's profile as Gson parses it. There are no setters, so values only come from
 * the server reply.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

/**
 * The other user of a greeting (GreetItem.userProfile): who, how it shows, match rate, level,
 * relation to the current user, and where the user lives (read by UserNameFormatter).
 */
public class UserProfile3 {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("name")
    private String name;
    @SerializedName("subtitle")
    private String subtitle;
    /**
     * The match rate is kept as the server's text, not a number. It is not parsed anywhere in this
     * class.
     */
    @SerializedName("match_rate")
    private String matchRate;
    /**
     * level and relationType arrive as numeric codes. A missing one is null, so unboxing it throws
     * NullPointerException.
     */
    @SerializedName("level")
    private Integer level;
    @SerializedName("relation_type")
    private Integer relationType;
    @SerializedName("country")
    private String country;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the same userId as getUserId, for screens that ask for an id.
     */
    public String getId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMatchRate() {
        return matchRate;
    }

    public Integer getLevel() {
        return level;
    }

    public Integer getRelationType() {
        return relationType;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
