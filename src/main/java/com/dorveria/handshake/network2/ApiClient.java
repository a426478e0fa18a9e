/*
 * Lazily created singleton holding one Retrofit instance. setRetrofit must run before
 * createService, and setBaseUrl swaps in a copy with a new base URL.
 */
package com.dorveria.handshake.network2;

import retrofit2.Retrofit;

/**
 * API 客户端封装
 */
public final class ApiClient {

    private Retrofit retrofit;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setRetrofit(Retrofit retrofit) {
        // A null argument is ignored, leaving any earlier instance in place.
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public <T> T createService(Class<T> serviceClass) {
        // Throws NullPointerException if setRetrofit has not yet stored an instance.
        return retrofit.create(serviceClass);
    }

    /**
     * 设置 baseUrl（复制当前 Retrofit，只替换 baseUrl）
     */
    public void setBaseUrl(String baseUrl) {
        // Does nothing until a Retrofit has been set, so calling it first has no effect.
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    private static final class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }
}
