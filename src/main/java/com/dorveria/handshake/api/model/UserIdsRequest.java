package com.dorveria.handshake.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Request body carrying a list of user IDs.
 */
public class UserIdsRequest {
    @SerializedName("user_ids")
    private List<String> userIds;

    /**
     * Keeps the given list itself, so later edits to it are serialized too.
     */
    public void setUserIds(List<String> userIds) { this.userIds = userIds; }
}
