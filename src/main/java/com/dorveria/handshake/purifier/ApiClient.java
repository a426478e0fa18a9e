package com.dorveria.handshake.purifier;

import retrofit2.Retrofit;

/**
 * The purifier client that NetworkInitializer and EnvironmentSwitcher configure. Its word-list
 * service (client.service.VersionService) is created through client2.ApiClient by PurifierUpdater,
 * so it configures that one instance.
 */
public final class ApiClient {

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.client2.ApiClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.client2.ApiClient.getInstance().setBaseUrl(baseUrl);
    }

    private static final class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
