/*
 * Retrofit service for the JWT refresh: a POST carrying the given Authorization header and a
 * RefreshTokenRequest body, decoded into an OAuthToken.
 */
package com.dorveria.handshake.feature.oauth;

import com.dorveria.handshake.network.model2.OAuthToken;
import com.dorveria.handshake.network.model2.RefreshTokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface JwtRefreshApi {
    @POST("v2/oauth/jwt/refresh")
    Call<OAuthToken> refreshJwt(@Header("Authorization") String authHeader, @Body RefreshTokenRequest request);
}
