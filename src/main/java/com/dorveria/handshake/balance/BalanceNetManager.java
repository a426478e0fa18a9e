package com.dorveria.handshake.balance;

import com.dorveria.handshake.wallet.WalletClient;

/**
 * Feature code's handle on the coin wallet service: services come from the configured WalletClient.
 */
public final class BalanceNetManager {

    public static BalanceNetManager getInstance() {
        return InstanceHolder.instance;
    }

    public static BalanceNetManager client() {
        return getInstance();
    }

    private BalanceNetManager() {
    }

    public <T> T create(Class<T> service) {
        return WalletClient.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final BalanceNetManager instance = new BalanceNetManager();
    }
}
