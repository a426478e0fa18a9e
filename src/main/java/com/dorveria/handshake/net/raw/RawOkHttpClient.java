/*
 * Lazily builds a client copied from BaseOkHttpClient with nothing added, keeping its logging
 * interceptor, hostname verifier and connection pool but none of the header or JWT interceptors
 * that OkHttpClientHolder adds.
 */
package com.dorveria.handshake.net.raw;

import com.dorveria.handshake.net.base.BaseOkHttpClient;

import okhttp3.OkHttpClient;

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

    private final OkHttpClient client;

    private RawOkHttpClient() {
        final OkHttpClient base = BaseOkHttpClient.getInstance().getClient();
        client = base.newBuilder().build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
