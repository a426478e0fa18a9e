package com.dorveria.handshake.flashtalkv2;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * The flash-whisper v2 client that NetworkInitializer and EnvironmentSwitcher configure. Its services
 * are the api2 interfaces, which screens create through network4.RetrofitClient, so it configures
 * and uses that one instance.
 */
public final class RetrofitClient {

    public static RetrofitClient getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.network4.RetrofitClient.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T create(Class<T> service) {
        return com.dorveria.handshake.network4.RetrofitClient.getInstance().create(service);
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return com.dorveria.handshake.network4.RetrofitClient.getInstance().createClientWithHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }
}
