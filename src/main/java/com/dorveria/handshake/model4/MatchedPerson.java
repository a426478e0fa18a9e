/*
 * One matched person: an avatar string and a percentage kept as text, not a number.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

public class MatchedPerson {
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("percentage")
    private String percentage;
}
