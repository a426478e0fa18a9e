/*
 * Holds a match summary from JSON: a heading, whether a match happened, and the user's choice as a
 * string.
 */
package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A match summary.
 */
public class MatchSummary {
    @SerializedName("heading")
    private String heading;

    @SerializedName("is_matched")
    private Boolean isMatched;

    @SerializedName("user_choice")
    private String userChoice;
}
