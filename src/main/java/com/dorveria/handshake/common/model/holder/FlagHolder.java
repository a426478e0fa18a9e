package com.dorveria.handshake.common.model.holder;

/**
 * Network state posted on the bus: connected, on Wi-Fi, on mobile data.
 */
public final class FlagHolder {

    private final boolean enabled;

    private final boolean wifi;

    private final boolean mobile;

    public FlagHolder(boolean enabled, boolean wifi, boolean mobile) {
        this.enabled = enabled;
        this.wifi = wifi;
        this.mobile = mobile;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isWifi() {
        return wifi;
    }

    public boolean isMobile() {
        return mobile;
    }
}
