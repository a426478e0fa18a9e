/*
 * Process-wide holder for one Retrofit instance, reached through getInstance. setRetrofit must run
 * first, because setBaseUrl does nothing while no Retrofit is stored.
 */
package com.dorveria.handshake.network6;

import retrofit2.Retrofit;

public final class ApiClient {

    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return SingletonHolder.instance;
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
            retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * The JVM initializes this holder once, on the first getInstance call, so the instance is
     * created lazily without locking.
     */
    private static final class SingletonHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
