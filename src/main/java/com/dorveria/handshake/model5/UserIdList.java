/*
 * Parses a_ids as a list of Integer, unlike the string user ids in UserIdsRequest.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserIdList {
    @SerializedName("a_ids")
    private List<Integer> aIds;

    public List<Integer> getAIds() { return aIds; }
}
