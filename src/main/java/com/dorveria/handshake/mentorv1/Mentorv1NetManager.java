package com.dorveria.handshake.mentorv1;

/**
 * Feature code's handle on the mentor v1 service: services come from the configured
 * mentorv1.ApiClient.
 */
public final class Mentorv1NetManager {

    public static Mentorv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    private Mentorv1NetManager() {
    }

    public <T> T create(Class<T> service) {
        return ApiClient.getInstance().createService(service);
    }

    public <T> T createService(Class<T> service) {
        return create(service);
    }

    private static final class InstanceHolder {
        private static final Mentorv1NetManager instance = new Mentorv1NetManager();
    }
}
