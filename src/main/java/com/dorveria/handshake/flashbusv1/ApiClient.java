package com.dorveria.handshake.flashbusv1;

import retrofit2.Retrofit;

/**
 * The flash-bus v1 client that NetworkInitializer and EnvironmentSwitcher configure. Its services
 * (api.service BusApi, CafeApi, StationApi) are created through api3.ApiClient elsewhere, so it
 * configures and uses that one instance.
 */
public final class ApiClient {

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.api3.ApiClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.api3.ApiClient.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T create(Class<T> service) {
        return com.dorveria.handshake.api3.ApiClient.getInstance().create(service);
    }

    private static final class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
