package com.dorveria.handshake.bank;

import retrofit2.Retrofit;

/**
 * Holds the Retrofit of the bank service (falcon-bank v1). NetworkInitializer and
 * EnvironmentSwitcher set it and its base URL.
 */
public final class RetrofitHolder {

    private Retrofit retrofit;

    public static RetrofitHolder getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitHolder() {
    }

    /**
     * A null argument is ignored and the previously stored instance is kept.
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    /**
     * Has no effect until setRetrofit has stored an instance.
     */
    public void setBaseUrl(String baseUrl) {
        if (this.retrofit != null) {
            this.retrofit = this.retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * Throws NullPointerException until setRetrofit has stored an instance.
     */
    public <T> T create(Class<T> service) {
        return this.retrofit.create(service);
    }

    private static final class InstanceHolder {
        private static final RetrofitHolder instance = new RetrofitHolder();
    }
}
