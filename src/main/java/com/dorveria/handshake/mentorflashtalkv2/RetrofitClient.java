package com.dorveria.handshake.mentorflashtalkv2;

/**
 * Feature code's handle on the flash-whisper v2 service: services come from the configured
 * flashtalkv2.RetrofitClient.
 */
public final class RetrofitClient {

    public static RetrofitClient getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitClient() {
    }

    public <T> T create(Class<T> service) {
        return com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().create(service);
    }

    private static final class InstanceHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }
}
