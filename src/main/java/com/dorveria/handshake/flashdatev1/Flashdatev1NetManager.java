package com.dorveria.handshake.flashdatev1;

import com.dorveria.handshake.flashdate.ApiClient;

/**
 * Feature code's handle on the flash-date v1 service: services come from the configured
 * flashdate.ApiClient.
 */
public final class Flashdatev1NetManager {

    public static Flashdatev1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    private Flashdatev1NetManager() {
    }

    public <T> T createService(Class<T> service) {
        return ApiClient.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final Flashdatev1NetManager instance = new Flashdatev1NetManager();
    }
}
