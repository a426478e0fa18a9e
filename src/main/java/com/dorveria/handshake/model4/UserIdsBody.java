/*
 * Wraps a list of user ids under the key "user_ids" for Gson. setUserIds stores the caller's list
 * reference as it is, so later changes to that list show up in the output.
 */
package com.dorveria.handshake.model4;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserIdsBody {

    @SerializedName("user_ids")
    private List<String> userIds;

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
