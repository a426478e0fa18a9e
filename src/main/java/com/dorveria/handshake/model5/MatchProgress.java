/*
 * Pairs an avatar with a percentage; the percentage arrives as a string, so callers needing a
 * number must parse it.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

public class MatchProgress {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("percentage")
    private String percentage;

    public String getAvatar() {
        return avatar;
    }

    public String getPercentage() {
        return percentage;
    }
}
