/*
 * Gson model of a user's uid, nickname and avatar, nested in FundRecord as the payer.
 */
package com.dorveria.handshake.client.model;

import com.google.gson.annotations.SerializedName;

public class UserSummary {

    @SerializedName("uid")
    private String uid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

}
