/*
 * Holds one lazily created, process-wide Retrofit instance for the friends feature and creates
 * service interfaces from it. create needs setRetrofit to have stored a non-null instance first,
 * because the field starts null and setBaseUrl cannot fill it.
 */
package com.dorveria.handshake.friends;

import retrofit2.Retrofit;

public final class RetrofitManager {

    private static final class SingletonHolder {

        private static final RetrofitManager INSTANCE = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Retrofit retrofit;

    private RetrofitManager() {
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

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
