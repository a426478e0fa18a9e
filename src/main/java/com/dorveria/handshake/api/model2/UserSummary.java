/*
 * Gson model holding a uid and a name, used for both parties in GiftTrade.
 */
package com.dorveria.handshake.api.model2;

import com.google.gson.annotations.SerializedName;

public class UserSummary {

    @SerializedName("uid")
    private String uid;

    @SerializedName("name")
    private String name;
}
