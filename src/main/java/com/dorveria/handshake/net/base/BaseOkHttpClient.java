/*
 * Lazily creates the root OkHttpClient that every other client and Retrofit here derives from
 * through newBuilder. It adds a network interceptor and a hostname verifier that hands each check
 * to the platform's default HttpsURLConnection verifier.
 */
package com.dorveria.handshake.net.base;

import com.dorveria.handshake.net.interceptor.LoggingInterceptor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public final class BaseOkHttpClient {

    public static BaseOkHttpClient getInstance() {
        return BaseOkHttpClient.Holder.INSTANCE;
    }

    private static final class Holder {

        private static final BaseOkHttpClient INSTANCE = new BaseOkHttpClient();
    }

    private final OkHttpClient client;

    private BaseOkHttpClient() {

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // As a network interceptor it runs once per network request, including redirects and
        // retries, after any application interceptors that derived clients add.
        builder.addNetworkInterceptor(new LoggingInterceptor());

        builder.hostnameVerifier(new HostnameVerifier() {

            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // 交给系统默认的主机名校验
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        client = builder.build();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
