package com.dorveria.handshake.api3;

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
 * Singleton set up like RetrofitManager; create() throws NullPointerException until setRetrofit
 * has been called.
 */
public final class ApiClient {

    private static final class SingletonHolder {

        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Retrofit retrofit;

    private ApiClient() {
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    // Returns a copy whose HTTP client adds the given headers to each request; unchanged if the client can't be extended.
    public Retrofit withHeaders(Map<String, String> headers) {
        // Needs setRetrofit to have run first, or this dereferences null.
        e_2.a callFactory = retrofit.callFactory();
        // Only a z call factory gets the extra interceptor; any other factory returns the stored
        // retrofit unchanged.
        if (callFactory instanceof z) {
            z.a okHttpClientBuilder = ((z) callFactory).t();
            okHttpClientBuilder.a(new HeaderInterceptor(headers));
            z okHttpClient = okHttpClientBuilder.a();
            // Only the returned copy carries the headers; the stored retrofit and later create()
            // calls don't.
            return retrofit.newBuilder().client(okHttpClient).build();
        }
        return retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Keeps the map by reference, so later changes to it show up in the requests that follow.
     */
    private static final class HeaderInterceptor implements w {

        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public d0 intercept(w.a chain) throws IOException {
            b0 original = chain.request();
            b0.a requestBuilder = original.g();
            // A null map lets the request through unchanged.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    // Entries with a null or empty key, or a null value, are skipped.
                    if (!TextUtils.isEmpty(key)) {
                        String value = headers.get(key);
                        if (value != null) {
                            requestBuilder.header(key, value);
                        }
                    }
                }
            }
            b0 request = requestBuilder.build();
            d0 response = chain.a(request);
            return response;
        }
    }

}
