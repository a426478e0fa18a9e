/*
 * Holds one process-wide Retrofit instance, created lazily through the nested holder class, and
 * turns service interfaces into implementations. setRetrofit must run before setBaseUrl or
 * createService, since both read the stored instance.
 */
package com.dorveria.handshake.boards;

import retrofit2.Retrofit;

public final class BoardsClient {
    private Retrofit retrofit;

    public static BoardsClient getInstance() {
        return InstanceHolder.INSTANCE;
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

    /**
     * Requires a prior setRetrofit call; until then retrofit is null and this throws
     * NullPointerException.
     */
    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

    private BoardsClient() {
    }

    private static final class InstanceHolder {
        private static final BoardsClient INSTANCE = new BoardsClient();
    }

}
