/*
 * Singleton that passes feature code through to flashtalkv2.RetrofitClient: createService, getApi
 * and getService are aliases of create, and getInstance, client and getClient all return the one
 * instance.
 */
package com.dorveria.handshake.mentorflashtalkv2;

import java.util.Map;

import com.dorveria.handshake.flashtalkv2.RetrofitClient;

import retrofit2.Retrofit;

/**
 * Feature code's handle on the flash-whisper v2 service: services come from the configured
 * flashtalkv2.RetrofitClient.
 */
public final class Mentorflashtalkv2NetManager {

    public static Mentorflashtalkv2NetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static Mentorflashtalkv2NetManager client() {
        return getInstance();
    }

    public static Mentorflashtalkv2NetManager getClient() {
        return getInstance();
    }

    private Mentorflashtalkv2NetManager() {
    }

    public <T> T create(Class<T> service) {
        // Delegates on each call, so the service reflects the client's configuration at that
        // moment.
        return RetrofitClient.getInstance().create(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    public <T> T getApi(Class<T> service) {
        return create(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    public Retrofit withHeaders(Map<String, String> headers) {
        // Passes the header map through unchanged; what the returned Retrofit carries is up to
        // RetrofitClient.
        return RetrofitClient.getInstance().withHeaders(headers);
    }

    /**
     * Built once, on first use of any of the three accessors, by JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final Mentorflashtalkv2NetManager instance = new Mentorflashtalkv2NetManager();
    }
}
