package com.dorveria.handshake.auth;

import java.util.Map;

import com.dorveria.handshake.mentorauthv2.ApiClient;

import retrofit2.Retrofit;

/**
 * Feature code's handle on the auth v2 service: Retrofits carrying the given headers, built from
 * the configured mentorauthv2.ApiClient.
 */
public final class AuthApi {

    public static AuthApi getInstance() {
        return InstanceHolder.instance;
    }

    private AuthApi() {
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return ApiClient.getInstance().withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final AuthApi instance = new AuthApi();
    }
}
