/*
 * Keeps one shared Retrofit for the flash-feed v1 service in a lazily created singleton.
 * setRetrofit has to run before setBaseUrl can take effect.
 */
package com.dorveria.handshake.flashfeed;

import retrofit2.Retrofit;

/**
 * Holds the Retrofit of the flash-feed v1 service, set by NetworkInitializer and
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
     * A null argument is ignored and the previous instance stays; otherwise a fresh Retrofit is
     * built from the given one's settings.
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    /**
     * Until setRetrofit has stored an instance this does nothing, so a base URL set first is lost.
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
