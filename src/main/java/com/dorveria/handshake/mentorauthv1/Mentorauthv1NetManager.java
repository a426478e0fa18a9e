package com.dorveria.handshake.mentorauthv1;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * Feature code's handle on the auth v1 service: Retrofits carrying the given headers, built from
 * the configured mentorauthv1.ApiClient.
 */
public final class Mentorauthv1NetManager {

    public static Mentorauthv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    private Mentorauthv1NetManager() {
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return ApiClient.getInstance().withHeaders(headers);
    }

    public Retrofit getRetrofit(Map<String, String> headers) {
        return withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final Mentorauthv1NetManager instance = new Mentorauthv1NetManager();
    }
}
