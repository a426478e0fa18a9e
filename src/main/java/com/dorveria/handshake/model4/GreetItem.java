/*
 * One greet record parsed by Gson, holding sender and receiver ids, an origin, a status, a nested
 * UserProfile3, an update time and a read flag.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class GreetItem {
    @SerializedName("id")
    private String id;

    @SerializedName("from_user_id")
    private String fromUserId;

    @SerializedName("to_user_id")
    private String toUserId;
    @SerializedName("origin")
    private String origin;

    /**
     * A free-form string with a setter, so code can change it locally after a response, and no
     * values are checked here.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("user_profile")
    private UserProfile3 userProfile;

    @SerializedName("date_updated")
    private String dateUpdated;

    /**
     * Read flag taken from "is_read", boxed and with no accessor here.
     */
    @SerializedName("is_read")
    private Boolean read;

    public String getFromUserId() {
        return fromUserId;
    }

    public String getOrigin() {
        return origin;
    }

    public String getStatus() {
        return status;
    }

    public String getToUserId() {
        return toUserId;
    }

    public UserProfile3 getUserProfile() {
        return userProfile;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
