package com.dorveria.handshake.flashbus;

import com.dorveria.handshake.flashbusv1.ApiClient;

/**
 * Feature code's handle on the flash-bus v1 service: services come from the configured
 * flashbusv1.ApiClient.
 */
public final class FlashBusv1NetManager {

    public static FlashBusv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    private FlashBusv1NetManager() {
    }

    public <T> T create(Class<T> service) {
        return ApiClient.getInstance().create(service);
    }

    private static final class InstanceHolder {
        private static final FlashBusv1NetManager instance = new FlashBusv1NetManager();
    }
}
