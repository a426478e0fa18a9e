/*
 * Gson model of a token response: access and refresh tokens, token type, scopes kept as one string
 * rather than a list, integer expires_in and uid.
 */
package com.dorveria.handshake.network.model2;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName(value = "access_token")
    private String accessToken;

    @SerializedName(value = "refresh_token")
    private String refreshToken;

    @SerializedName(value = "token_type")
    private String tokenType;

    @SerializedName(value = "scopes")
    private String scopes;

    @SerializedName(value = "expires_in")
    private Integer expiresIn;

    @SerializedName(value = "uid")
    private String uid;

}
