package com.dorveria.handshake.mentorauthv2;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * Feature code's handle on the auth v2 service: Retrofits carrying the given headers, built from
 * the configured mentorauthv2.ApiClient.
 */
public final class Mentorauthv2NetManager {

    public static Mentorauthv2NetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static Mentorauthv2NetManager get() {
        return getInstance();
    }

    private Mentorauthv2NetManager() {
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return ApiClient.getInstance().withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final Mentorauthv2NetManager instance = new Mentorauthv2NetManager();
    }
}
