/*
 * Keeps a single Retrofit for the bei service; setBaseUrl only rebuilds an instance setRetrofit
 * has already stored, so calling it first does nothing.
 */
package com.dorveria.handshake.bei;

import retrofit2.Retrofit;

/**
 * Holds the Retrofit of the bei service (falcon-bei v1), set by NetworkInitializer and
 * EnvironmentSwitcher.
 */
public final class ApiClient {

    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (this.retrofit != null) {
            // Retrofit objects are immutable, so a new base URL means building a replacement and
            // swapping the field.
            this.retrofit = this.retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    private static final class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
