package com.dorveria.handshake.mentorauthv2;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * The auth v2 client that NetworkInitializer and EnvironmentSwitcher configure. Its services
 * (network.service.AccountService) are created through network3.ApiClient elsewhere, so it
 * configures and uses that one instance.
 */
public final class ApiClient {

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.network3.ApiClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.network3.ApiClient.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T create(Class<T> service) {
        return com.dorveria.handshake.network3.ApiClient.getInstance().create(service);
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return com.dorveria.handshake.network3.ApiClient.getInstance().withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
