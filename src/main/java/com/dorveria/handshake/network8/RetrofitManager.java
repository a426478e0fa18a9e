/*
 * Lazily created, process-wide holder for a Retrofit that can be replaced or pointed at a new base
 * URL. It has the same logic as ApiClient minus createService, and it offers no way to read the
 * stored instance.
 */
package com.dorveria.handshake.network8;

import retrofit2.Retrofit;

public final class RetrofitManager {

    private Retrofit retrofit;

    private static final class SingletonHolder {
        private static final RetrofitManager instance = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return SingletonHolder.instance;
    }

    private RetrofitManager() {}

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            // Keeps a Retrofit rebuilt from the argument's builder. A null argument is ignored.
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        Retrofit rt = this.retrofit;
        if (rt != null) {
            // Retrofit's builder throws on a malformed URL. If no instance is stored yet, the URL
            // is dropped.
            this.retrofit = rt.newBuilder().baseUrl(baseUrl).build();
        }
    }
}
