/*
 * Keeps one lazily created, process-wide Retrofit from which service interfaces are built.
 * setRetrofit must run first: until then setBaseUrl does nothing and createService throws
 * NullPointerException.
 */
package com.dorveria.handshake.network5;

import retrofit2.Retrofit;

public final class RetrofitClient {

    private Retrofit retrofit;

    public static RetrofitClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RetrofitClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit == null) {
            return;
        }
        this.retrofit = retrofit.newBuilder().build();
    }

    /**
     * newBuilder keeps the converters and adapters, so only the base URL changes.
     */
    public void setBaseUrl(String baseUrl) {
        if (retrofit == null) {
            return;
        }
        Retrofit newRetrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        this.retrofit = newRetrofit;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    private static final class SingletonHolder {
        private static final RetrofitClient INSTANCE = new RetrofitClient();
    }

}
