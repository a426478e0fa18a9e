/*
 * Lazily builds one shared OkHttpClient for the main API, derived from BaseOkHttpClient so it
 * keeps that client's logging interceptor and hostname check. The header interceptor holds the
 * live map from RequestHeaders, so headers set there after construction still reach later
 * requests.
 */
package com.dorveria.handshake.net.api;

import com.dorveria.handshake.net.base.BaseOkHttpClient;
import com.dorveria.handshake.net.interceptor.HeaderInterceptor;
import com.dorveria.handshake.feature.oauth.JwtAuthInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public final class OkHttpClientHolder {

    public static OkHttpClientHolder getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {

        private static final OkHttpClientHolder INSTANCE = new OkHttpClientHolder();
    }

    private final OkHttpClient client;

    private OkHttpClientHolder() {
        OkHttpClient.Builder builder = BaseOkHttpClient.getInstance().getClient().newBuilder();
        // Uses its own pool instead of the base one, keeping at most 5 idle connections for 5
        // minutes each.
        builder.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));
        builder.addInterceptor(new HeaderInterceptor(RequestHeaders.getInstance().getHeaders()));
        builder.addInterceptor(new JwtAuthInterceptor());
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
