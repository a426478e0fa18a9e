/*
 * Keeps one shared Retrofit behind a singleton; setBaseUrl does nothing until setRetrofit has
 * stored an instance.
 */
package com.dorveria.handshake.p;

import retrofit2.Retrofit;

public final class ApiClient {

    public static ApiClient getInstance() {
        return Holder.instance;
    }

    private ApiClient() {
    }

    private Retrofit retrofit;

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit == null) {
            return;
        }
        this.retrofit = retrofit.newBuilder().build();
    }

    public void setBaseUrl(String baseUrl) {
        if (retrofit == null) {
            return;
        }
        // A built Retrofit cannot be changed, so a new one is built with the same settings and the
        // new base URL.
        this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
    }

    /**
     * The JVM creates the instance when this holder is first used, which happens on the first
     * getInstance call.
     */
    private static final class Holder {
        private static final ApiClient instance = new ApiClient();
    }
}
