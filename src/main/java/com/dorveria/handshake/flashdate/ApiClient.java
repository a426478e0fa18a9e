package com.dorveria.handshake.flashdate;

import retrofit2.Retrofit;

/**
 * The flash-date v1 client that NetworkInitializer and EnvironmentSwitcher configure. Its services
 * (network.api.RoomApi) are created through network2.ApiClient elsewhere, so it configures and uses
 * that one instance.
 */
public final class ApiClient {

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.network2.ApiClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.network2.ApiClient.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T createService(Class<T> service) {
        return com.dorveria.handshake.network2.ApiClient.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
