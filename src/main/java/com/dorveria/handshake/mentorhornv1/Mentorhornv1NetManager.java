/*
 * Singleton whose three service getters all end in NoticeClient's createService; client is an
 * alias of getInstance.
 */
package com.dorveria.handshake.mentorhornv1;

import com.dorveria.handshake.notice.NoticeClient;

/**
 * Feature code's handle on the flash-horn v1 service: services come from the configured NoticeClient.
 */
public final class Mentorhornv1NetManager {

    public static Mentorhornv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static Mentorhornv1NetManager client() {
        return getInstance();
    }

    private Mentorhornv1NetManager() {
    }

    public <T> T getService(Class<T> service) {
        // No caching here; each call reaches NoticeClient again.
        return NoticeClient.getInstance().createService(service);
    }

    public <T> T createRetrofitService(Class<T> service) {
        return getService(service);
    }

    public <T> T create(Class<T> service) {
        return getService(service);
    }

    /**
     * Built once, on the first getInstance or client call, by JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final Mentorhornv1NetManager instance = new Mentorhornv1NetManager();
    }
}
