/*
 * Process-wide holder for one Retrofit instance from which service interfaces are created.
 * setRetrofit must run before createService.
 */
package com.dorveria.handshake.client2;

import retrofit2.Retrofit;

public final class ApiClient {

    private Retrofit retrofit;

    /**
     * The holder class is initialised only on the first getInstance call, so the single ApiClient
     * is created lazily.
     */
    private static final class SingletonHolder {
        private static final ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.instance;
    }

    private ApiClient() {}

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            // Stores a Retrofit rebuilt from the argument's builder, not the argument itself. A
            // null argument keeps the current instance.
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        Retrofit rt = this.retrofit;
        if (rt != null) {
            // Does nothing until setRetrofit has stored an instance, so the URL is dropped.
            this.retrofit = rt.newBuilder().baseUrl(baseUrl).build();
        }
    }

    public <T> T createService(Class<T> service) {
        // Requires setRetrofit to have stored an instance first, because the field stays null
        // until then.
        return retrofit.create(service);
    }

}
