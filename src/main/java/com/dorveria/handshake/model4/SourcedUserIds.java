/*
 * Pairs a source string with a list of user ids for Gson; there are no accessors.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SourcedUserIds {

    @SerializedName("source")
    private String source;

    @SerializedName("user_ids")
    private List<String> userIds;
}
