package com.dorveria.handshake.mentorv1;

import java.util.Map;

import retrofit2.Retrofit;

/**
 * The mentor v1 client that NetworkInitializer and EnvironmentSwitcher configure. Its services
 * (network.api3.MentorService) are created through network7.ApiClient elsewhere, so it configures
 * and uses that one instance.
 */
public final class ApiClient {

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.network7.ApiClient.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.network7.ApiClient.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T createService(Class<T> service) {
        return com.dorveria.handshake.network7.ApiClient.getInstance().createService(service);
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        return com.dorveria.handshake.network7.ApiClient.getInstance().withHeaders(headers);
    }

    private static final class InstanceHolder {
        private static final ApiClient instance = new ApiClient();
    }
}
