/*
 * Holds one process-wide Retrofit instance, which the nested holder class creates once on the
 * first getInstance call. Both setters replace the stored instance with a rebuilt one; nothing is
 * stored until setRetrofit receives a non-null value.
 */
package com.dorveria.handshake.client;

import retrofit2.Retrofit;

public final class RetrofitHolder {

    private Retrofit retrofit;

    public static RetrofitHolder getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitHolder() {

    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            // Stores a rebuilt instance rather than the argument itself; a null argument leaves
            // the current instance in place.
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (this.retrofit != null) {
            // Does nothing until setRetrofit has stored an instance; Retrofit rejects a base URL
            // whose path does not end in a slash.
            this.retrofit = this.retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    private static final class InstanceHolder {

        private static final RetrofitHolder instance = new RetrofitHolder();

    }
}
