/*
 * Holds one process-wide Retrofit instance, created lazily through the nested holder class, and
 * turns service interfaces into implementations. setRetrofit must run before setBaseUrl or
 * createService, since both read the stored instance.
 */
package com.dorveria.handshake.wallet;

import retrofit2.Retrofit;

public final class WalletClient {
    private Retrofit retrofit;

    public static WalletClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    /**
     * Rebuilds from the stored instance, so converters and adapters set earlier carry over;
     * ignored while retrofit is still null.
     */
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

    private WalletClient() {
    }

    private static final class InstanceHolder {
        private static final WalletClient INSTANCE = new WalletClient();
    }

}
