/*
 * A single shared instance turns a Retrofit service interface into an implementation by delegating
 * to RetrofitClient. getInstance, getClient and client() all return that instance. create,
 * createService, getService, getApi and get all end in create, so callers may use any of these
 * names.
 */
package com.dorveria.handshake.api;

import com.dorveria.handshake.flashtalkv2.RetrofitClient;

/**
 * Feature code's handle on the flash-whisper v2 service: services come from the configured
 * flashtalkv2.RetrofitClient.
 */
public final class ApiManager {

    public static final ApiManager client = new ApiManager();

    public static ApiManager getInstance() {
        return client;
    }

    public static ApiManager getClient() {
        return getInstance();
    }

    public static ApiManager client() {
        return getInstance();
    }

    private ApiManager() {
    }

    public <T> T create(Class<T> service) {
        // Nothing is cached here: each call goes to RetrofitClient.getInstance() again.
        return RetrofitClient.getInstance().create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    public <T> T getApi(Class<T> service) {
        return create(service);
    }

    public <T> T get(Class<T> service) {
        return create(service);
    }
}
