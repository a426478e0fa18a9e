/*
 * Write-only request body that Gson serializes as "refresh_token" and "uid".
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenRequest {

    @SerializedName(value = "refresh_token")
    private String refreshToken;

    @SerializedName(value = "uid")
    private String uid;

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
