/*
 * Singleton that holds the Retrofit instance for payment calls and turns service interfaces into
 * implementations. The call order is setRetrofit, then setBaseUrl if needed, then createService.
 */
package com.dorveria.handshake.payment;

import retrofit2.Retrofit;

public final class PaymentApiClient {

    private Retrofit retrofit;

    public static PaymentApiClient getInstance() {
        return SingletonHolder.instance;
    }

    private PaymentApiClient() {
    }

    /**
     * A null argument is ignored and any earlier instance is kept; otherwise the field stores a
     * new Retrofit rebuilt from the given one's configuration.
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (this.retrofit != null) {
            retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * Throws NullPointerException if setRetrofit never received a non-null Retrofit.
     */
    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

    private static final class SingletonHolder {
        private static final PaymentApiClient instance = new PaymentApiClient();
    }
}
