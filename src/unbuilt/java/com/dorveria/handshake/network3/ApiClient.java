package com.dorveria.handshake.network3;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import l.b0;
import l.d0;
import l.e_2;
import l.w;
import l.z;

import retrofit2.Retrofit;

/**
 * Process-wide holder of one Retrofit. create and withHeaders need setRetrofit to have run first;
 * otherwise this.retrofit is null and they throw NullPointerException.
 */
public final class ApiClient {

    private Retrofit retrofit;

    /**
     * The nested holder class is loaded on first call, so the single instance is created lazily
     * and thread-safely.
     */
    public static ApiClient getInstance() {
        return ApiClient.InstanceHolder.instance;
    }

    private ApiClient() {

    }

    /**
     * A null argument is ignored and the previously stored instance is kept.
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    /**
     * Has no effect until setRetrofit has stored an instance. Retrofit rejects a base URL whose
     * path does not end in "/".
     */
    public void setBaseUrl(String baseUrl) {
        if (this.retrofit != null) {
            this.retrofit = this.retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * Returns a separate Retrofit with a new client on every call. The stored instance is
     * unchanged, so the headers reach only services created from the result.
     */
    public Retrofit withHeaders(Map<String, String> headers) {
        e_2.a callFactory = this.retrofit.callFactory();
        if (callFactory instanceof z) {
            z.a builder = ((z) callFactory).t();
            builder.a(new HeaderInterceptor(headers));
            z client = builder.a();
            return retrofit.newBuilder().client(client).build();
        } else {
            // Any other call factory gets no interceptor, and the headers are not sent.
            return retrofit;
        }
    }

    public <T> T create(Class<T> service) {
        return this.retrofit.create(service);
    }

    private static final class InstanceHolder {

        private static final ApiClient instance = new ApiClient();

    }

    private static final class HeaderInterceptor implements w {

        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public d0 intercept(w.a chain) throws IOException {
            // Entries with an empty key or a null value are skipped. A null map sends the request
            // unchanged.
            b0.a builder = chain.request().g();
            if (this.headers != null) {
                for (String key : this.headers.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = this.headers.get(key);
                        if (value != null) {
                            builder.header(key, value);
                        }
                    }
                }
            }
            return chain.a(builder.build());
        }
    }
}
