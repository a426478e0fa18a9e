/*
 * Carries one cafe presence record from JSON: which user is online, in which cafe, since when, and
 * that user's profile.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A member online in a cafe.
 */
public class CafeVisit {
    @SerializedName("user_id")
    private String userId;

    @SerializedName("cafe_id")
    private String cafeId;

    @SerializedName("user_profile")
    private UserProfile userProfile;

    @SerializedName("date_online")
    private String dateOnline;

    public String getUserId() { return userId; }
    public UserProfile getUserProfile() { return userProfile; }
    /**
     * Lets code replace the parsed profile after Gson has filled the object.
     */
    public void setUserProfile(UserProfile u) { this.userProfile = u; }
}
