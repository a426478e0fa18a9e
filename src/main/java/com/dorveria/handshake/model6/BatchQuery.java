/*
 * Holds two string lists, under the keys mentor_uids and tag_names, for Gson to write or fill.
 */
package com.dorveria.handshake.model6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BatchQuery {
    @SerializedName("mentor_uids")
    private List<String> mentorUids;
    @SerializedName("tag_names")
    private List<String> tagNames;
}
