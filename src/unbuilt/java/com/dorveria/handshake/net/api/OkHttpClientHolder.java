package com.dorveria.handshake.net.api;

import com.dorveria.handshake.net.base.BaseOkHttpClient;
import com.dorveria.handshake.net.interceptor.HeaderInterceptor;
import com.dorveria.handshake.feature.oauth.JwtAuthInterceptor;

import java.util.concurrent.TimeUnit;

import l.k_2;
import l.z;

public final class OkHttpClientHolder {

    public static OkHttpClientHolder getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {

        private static final OkHttpClientHolder INSTANCE = new OkHttpClientHolder();
    }

    private final z client;

    /**
     * The HeaderInterceptor here holds the live map from RequestHeaders, so values set after this
     * client is built still go out.
     */
    private OkHttpClientHolder() {
        z.a builder = BaseOkHttpClient.getInstance().getClient().t();
        builder.a(new k_2(5, 5L, TimeUnit.MINUTES));
        builder.a(new HeaderInterceptor(RequestHeaders.getInstance().getHeaders()));
        builder.a(new JwtAuthInterceptor());
        client = builder.a();
    }

    public z getClient() {
        return client;
    }
}
