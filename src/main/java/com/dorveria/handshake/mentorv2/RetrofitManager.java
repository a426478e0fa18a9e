package com.dorveria.handshake.mentorv2;

import retrofit2.Retrofit;

/**
 * Holds the Retrofit of the auth v2 path for the mentor services, set by NetworkInitializer and
 * EnvironmentSwitcher.
 */
public final class RetrofitManager {

    private Retrofit retrofit;

    public static RetrofitManager getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitManager() {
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

    private static final class InstanceHolder {
        private static final RetrofitManager instance = new RetrofitManager();
    }
}
