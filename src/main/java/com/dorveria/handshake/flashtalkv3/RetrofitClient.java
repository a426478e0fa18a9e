package com.dorveria.handshake.flashtalkv3;

import retrofit2.Retrofit;

/**
 * The flash-whisper v3 client that NetworkInitializer and EnvironmentSwitcher configure. Its services
 * are the network.api2 interfaces, which screens create through network5.RetrofitClient, so it
 * configures and uses that one instance.
 */
public final class RetrofitClient {

    public static RetrofitClient getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.network5.RetrofitClient.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T createService(Class<T> service) {
        return com.dorveria.handshake.network5.RetrofitClient.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }
}
