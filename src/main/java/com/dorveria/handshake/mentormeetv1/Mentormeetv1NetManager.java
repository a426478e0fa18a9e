package com.dorveria.handshake.mentormeetv1;

import java.util.Map;

import com.dorveria.handshake.meetv1.ApiClient;

import retrofit2.Retrofit;

/**
 * Feature code's handle on the meet v1 service: services, or Retrofits carrying extra headers, come
 * from the configured meetv1.ApiClient.
 */
public final class Mentormeetv1NetManager {

    public static Mentormeetv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    private Mentormeetv1NetManager() {
    }

    public <T> T create(Class<T> service) {
        return ApiClient.getInstance().create(service);
    }

    public Retrofit getRetrofit(Map<String, String> headers) {
        return ApiClient.getInstance().withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final Mentormeetv1NetManager instance = new Mentormeetv1NetManager();
    }
}
