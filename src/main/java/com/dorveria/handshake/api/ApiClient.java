/*
 * Holds one process-wide Retrofit instance, created lazily by the nested holder class the first
 * time getInstance runs. setRetrofit stores a rebuilt copy of a non-null Retrofit, and setBaseUrl
 * does nothing until setRetrofit has stored one.
 */
package com.dorveria.handshake.api;

import retrofit2.Retrofit;

public final class ApiClient {
    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    private ApiClient() {
    }

    private static final class InstanceHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }
}
