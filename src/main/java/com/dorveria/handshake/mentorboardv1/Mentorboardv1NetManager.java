/*
 * Singleton whose four service getters are aliases: create, createService, getApi and getService
 * all return BoardsClient's createService result for the given interface.
 */
package com.dorveria.handshake.mentorboardv1;

import com.dorveria.handshake.boards.BoardsClient;

/**
 * Feature code's handle on the flash-board v1 service: services come from the configured BoardsClient.
 */
public final class Mentorboardv1NetManager {

    public static Mentorboardv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static Mentorboardv1NetManager getClient() {
        return getInstance();
    }

    private Mentorboardv1NetManager() {
    }

    public <T> T create(Class<T> service) {
        // No caching; each call goes to BoardsClient again.
        return BoardsClient.getInstance().createService(service);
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

    /**
     * Built once, on the first getInstance or getClient call, by JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final Mentorboardv1NetManager instance = new Mentorboardv1NetManager();
    }
}
