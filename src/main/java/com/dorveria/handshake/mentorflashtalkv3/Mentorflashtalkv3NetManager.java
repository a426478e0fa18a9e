/*
 * Singleton whose service getters create, getService and createApi all alias createService, which
 * forwards to flashtalkv3.RetrofitClient; get is an alias of getInstance.
 */
package com.dorveria.handshake.mentorflashtalkv3;

import com.dorveria.handshake.flashtalkv3.RetrofitClient;

/**
 * Feature code's handle on the flash-whisper v3 service: services come from the configured
 * flashtalkv3.RetrofitClient.
 */
public final class Mentorflashtalkv3NetManager {

    public static Mentorflashtalkv3NetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static Mentorflashtalkv3NetManager get() {
        return getInstance();
    }

    private Mentorflashtalkv3NetManager() {
    }

    public <T> T createService(Class<T> service) {
        // Nothing is cached here; every call goes to RetrofitClient.
        return RetrofitClient.getInstance().createService(service);
    }

    public <T> T create(Class<T> service) {
        return createService(service);
    }

    public <T> T getService(Class<T> service) {
        return createService(service);
    }

    public <T> T createApi(Class<T> service) {
        return createService(service);
    }

    /**
     * Built once, on the first getInstance or get call, by JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final Mentorflashtalkv3NetManager instance = new Mentorflashtalkv3NetManager();
    }
}
