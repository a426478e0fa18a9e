/*
 * Response of the "oauth/jwt" calls in AccountService: access and refresh tokens, the uid, and
 * integers for subscribe status and gift amount. Only the two tokens and the uid have getters.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class OAuthToken {

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("subscribe_status")
    private Integer subscribeStatus;

    @SerializedName("gift_amount")
    private Integer giftAmount;

    @SerializedName("uid")
    private String uid;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUid() {
        return uid;
    }
}
