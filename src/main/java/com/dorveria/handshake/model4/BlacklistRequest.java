/*
 * Request body for a blacklist call that carries an origin, a user id and a removeBlack flag under
 * snake_case keys, with getters and setters and no checks.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class BlacklistRequest {
    @SerializedName("origin")
    private String origin;
    @SerializedName("user_id")
    private String userId;
    /**
     * Boxed Boolean that stays null until it is set, and with Gson's default settings a null field
     * is left out of the JSON rather than sent as false.
     */
    @SerializedName("remove_black")
    private Boolean removeBlack;

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRemoveBlack(Boolean removeBlack) {
        this.removeBlack = removeBlack;
    }

    public String getOrigin() {
        return origin;
    }

    public Boolean getRemoveBlack() {
        return removeBlack;
    }

    public String getUserId() {
        return userId;
    }
}
