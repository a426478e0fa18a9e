/*
 * Keeps one process-wide holder of the Retrofit used for the gift endpoints. setRetrofit must
 * store a non-null Retrofit before setBaseUrl has any effect or createService can work.
 */
package com.dorveria.handshake.gift;

import retrofit2.Retrofit;

public final class GiftClient {

    private Retrofit retrofit;

    private GiftClient() {
    }

    public static GiftClient getInstance() {
        return GiftClient.Holder.instance;
    }

    /**
     * The JVM loads this nested class only on the first getInstance call, so the single instance
     * is created lazily and thread-safely without locks.
     */
    private static final class Holder {
        private static final GiftClient instance = new GiftClient();
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        // Before setRetrofit this does nothing. Retrofit's builder rejects a base URL whose path
        // does not end in "/". Services created earlier keep the old URL.
        if (retrofit != null) {
            retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
