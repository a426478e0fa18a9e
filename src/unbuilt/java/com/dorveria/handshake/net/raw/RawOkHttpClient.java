package com.dorveria.handshake.net.raw;

import com.dorveria.handshake.net.base.BaseOkHttpClient;

import l.z;

/**
 * 裸客户端
 */
public final class RawOkHttpClient {

    public static RawOkHttpClient getInstance() {
        return RawOkHttpClient.Holder.INSTANCE;
    }

    private static final class Holder {
        private static final RawOkHttpClient INSTANCE = new RawOkHttpClient();
    }

    private final z client;

    /**
     * Nothing is added to the base client, so these requests carry no common headers and no JWT
     * interceptor.
     */
    private RawOkHttpClient() {
        final z base = BaseOkHttpClient.getInstance().getClient();
        client = base.t().a();
    }

    public z getClient() {
        return client;
    }
}
