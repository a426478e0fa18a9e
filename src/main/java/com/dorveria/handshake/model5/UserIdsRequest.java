/*
 * Request body with a list of user id strings; setUserIds stores the given list itself, not a
 * copy.
 */
package com.dorveria.handshake.model5;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserIdsRequest {
    @SerializedName("user_ids")
    private List<String> userIds;

    public void setUserIds(List<String> userIds) { this.userIds = userIds; }
}
