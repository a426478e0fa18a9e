package com.dorveria.handshake.flashbus;

import com.dorveria.handshake.flashbusv2.RetrofitManager;

/**
 * Feature code's handle on the flash-bus v2 service: services come from the configured
 * flashbusv2.RetrofitManager.
 */
public final class FlashBusv2NetManager {

    public static FlashBusv2NetManager getInstance() {
        return InstanceHolder.instance;
    }

    private FlashBusv2NetManager() {
    }

    public <T> T getService(Class<T> service) {
        return RetrofitManager.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final FlashBusv2NetManager instance = new FlashBusv2NetManager();
    }
}
