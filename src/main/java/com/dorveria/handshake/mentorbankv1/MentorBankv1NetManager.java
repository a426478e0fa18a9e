/*
 * Singleton whose create aliases all forward to RetrofitHolder, so services follow whatever that
 * holder is configured with at call time.
 */
package com.dorveria.handshake.mentorbankv1;

import com.dorveria.handshake.bank.RetrofitHolder;

/**
 * Feature code's handle on the bank v1 service: services come from the configured
 * bank.RetrofitHolder.
 */
public final class MentorBankv1NetManager {

    public static MentorBankv1NetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static MentorBankv1NetManager get() {
        return getInstance();
    }

    private MentorBankv1NetManager() {
    }

    public <T> T create(Class<T> service) {
        // Each call asks the holder again; nothing is cached here.
        return RetrofitHolder.getInstance().create(service);
    }

    public <T> T getService(Class<T> service) {
        return create(service);
    }

    /**
     * Built once, on the first getInstance call, by JVM class initialization.
     */
    private static final class InstanceHolder {
        private static final MentorBankv1NetManager instance = new MentorBankv1NetManager();
    }
}
