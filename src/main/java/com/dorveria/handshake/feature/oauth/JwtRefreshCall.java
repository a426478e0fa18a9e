/*
 * Builds the refresh call from a refresh token and a uid without running it; refreshSession in
 * JwtAuthInterceptor runs it synchronously with execute().
 */
package com.dorveria.handshake.feature.oauth;

import com.dorveria.handshake.common.model.config.AuthConfig;
import com.dorveria.handshake.network.model2.OAuthToken;
import com.dorveria.handshake.network.model2.RefreshTokenRequest;

import retrofit2.Call;

final class JwtRefreshCall {
    static Call<OAuthToken> refreshCall(String refreshToken, String uid) {
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.setRefreshToken(refreshToken);
        request.setUid(uid);
        // Authenticates with the basic header rather than the JWT that was just rejected.
        return RetrofitClient.getInstance().create(JwtRefreshApi.class).refreshJwt(AuthConfig.getBasicAuthHeader(), request);
    }
}
