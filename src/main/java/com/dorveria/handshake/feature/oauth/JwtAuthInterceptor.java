/*
 * Retries a request once with a new Authorization header when the server answers 401 or 403 to a
 * request that carried a JWT header. intercept takes REFRESH_LOCK and compares the rejected header
 * with the one the session now yields. It calls refreshSession only if the two still match, then
 * resends the request with the current header. refreshSession either stores a fresh token from the
 * refresh call or logs the user out.
 */
package com.dorveria.handshake.feature.oauth;

import android.text.TextUtils;

import com.dorveria.handshake.navigation.args.EmptyArgs;
import com.dorveria.handshake.common.model.config.AuthConfig;
import com.dorveria.handshake.common.model.bus.RxBus;
import com.dorveria.handshake.feature.common.model.helper.UserSession;
import com.dorveria.handshake.network.model2.OAuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;

import retrofit2.Response;

public final class JwtAuthInterceptor implements Interceptor {
    /**
     * Static, so it is shared by every instance: concurrent 401s refresh one at a time, and later
     * threads see the token the first one stored.
     */
    public static final Object REFRESH_LOCK = new Object();

    /**
     * Builds "JWT <access token>" from the session, so token abc gives "JWT abc"; with no token or
     * an empty one it falls back to the basic header.
     */
    private String currentAuthHeader() {
        String accessToken;
        OAuthToken token = UserSession.instance.getToken();
        if (token != null) {
            accessToken = token.getAccessToken();
        } else {
            accessToken = null;
        }
        if (!TextUtils.isEmpty(accessToken)) {
            return String.format("JWT %s", accessToken);
        }
        return AuthConfig.getBasicAuthHeader();
    }

    /**
     * Returns true when the caller should retry and false when it should give up; both a
     * successful refresh and a logout return true.
     */
    public static boolean refreshSession() throws IOException {
        OAuthToken token = UserSession.instance.getToken();
        String refreshToken = null;
        String uid = token != null ? token.getUid() : null;
        if (token != null) {
            refreshToken = token.getRefreshToken();
        }
        if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(uid)) {
            Response<OAuthToken> response = JwtRefreshCall.refreshCall(refreshToken, uid).execute();
            if (response.isSuccessful()) {
                UserSession.setToken(response.body());
                RxBus.post(new EmptyArgs());
                return true;
            }
            int status = response.code();
            // A failure status outside 400–499, such as 500, returns false without logging out; a
            // 4xx falls through to logout.
            if (status < 400 || status >= 500) {
                return false;
            }
        }
        // Reached when the refresh token or uid is empty, or when the refresh got a 4xx; the retry
        // then uses whatever header currentAuthHeader gives after logout.
        UserSession.logout();
        return true;
    }

    @Override // okhttp3.Interceptor
    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
        okhttp3.Response response = chain.proceed(chain.request());
        int code = response.code();
        if (code == 401 || code == 403) {
            Request current = response.request();
            String header = current.header("Authorization");
            if (header != null && header.startsWith("JWT")) {
                // Only refresh if no other thread has already replaced the header that was rejected
                synchronized (REFRESH_LOCK) {
                    String authHeader = currentAuthHeader();
                    boolean sessionValid = true;
                    if (authHeader.equals(header)) {
                        try {
                            sessionValid = refreshSession();
                        } catch (IOException e) {
                            // Closes the failed response before rethrowing, so its connection is
                            // released.
                            response.close();
                            throw e;
                        }
                        if (sessionValid) {
                            authHeader = currentAuthHeader();
                        }
                    }
                    if (sessionValid) {
                        Request.Builder requestBuilder = current.newBuilder();
                        requestBuilder.header("Authorization", authHeader);
                        response.close();
                        // The retry's result is returned as is; a second 401 at this point is not
                        // refreshed again.
                        return chain.proceed(requestBuilder.build());
                    }
                }
            }
        }
        return response;
    }
}
