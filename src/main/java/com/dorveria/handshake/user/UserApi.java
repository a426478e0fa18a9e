package com.dorveria.handshake.user;

import java.util.Map;

import com.dorveria.handshake.flashtalkv2.RetrofitClient;

import retrofit2.Retrofit;

/**
 * Feature code's handle on the flash-whisper v2 service: Retrofits carrying the given headers,
 * built from the configured flashtalkv2.RetrofitClient.
 */
public final class UserApi {

    public static UserApi getInstance() {
        return InstanceHolder.instance;
    }

    private UserApi() {
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return RetrofitClient.getInstance().withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final UserApi instance = new UserApi();
    }
}
