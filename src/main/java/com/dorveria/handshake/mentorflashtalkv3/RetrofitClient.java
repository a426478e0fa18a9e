package com.dorveria.handshake.mentorflashtalkv3;

/**
 * Feature code's handle on the flash-whisper v3 service: services come from the configured
 * flashtalkv3.RetrofitClient.
 */
public final class RetrofitClient {

    public static RetrofitClient getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitClient() {
    }

    public <T> T createService(Class<T> service) {
        return com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }
}
