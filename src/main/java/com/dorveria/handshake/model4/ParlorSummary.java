/*
 * Holds the parlor statistics and the user's parlors as TopicSummary entries, read from JSON.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ParlorSummary {
    @SerializedName("parlor_statics")
    private ParlorStatics parlorStatics;
    @SerializedName("user_parlors")
    private List<TopicSummary> userParlors;
}
