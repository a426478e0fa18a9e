package com.dorveria.handshake.network7;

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
 * Process-wide holder for one Retrofit instance. setRetrofit must run with a non-null value before
 * withHeaders or createService, because both use the field directly.
 */
public final class ApiClient {
    /**
     * Class initialization creates INSTANCE once, on the first getInstance call, even when several
     * threads call it at the same time.
     */
    private static final class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ApiClient() {

    }

    /**
     * A null argument is ignored and the previous instance is kept. Otherwise a rebuilt copy is
     * stored.
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    /**
     * Does nothing until setRetrofit has stored an instance.
     */
    public void setBaseUrl(String baseUrl) {
        if (retrofit != null) {
            retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * Returns a new Retrofit carrying these headers and leaves the stored one unchanged.
     */
    public Retrofit withHeaders(Map<String, String> headers) {
        e_2.a callFactory = retrofit.callFactory();

        // Adds a header interceptor to a copy of the current client.
        if (callFactory instanceof z) {
            z.a client = ((z) callFactory).t();
            HeaderInterceptor interceptor = new HeaderInterceptor(headers);
            client.a(interceptor);
            z newCallFactory = client.a();

            return retrofit.newBuilder().client(newCallFactory).build();
        } else {
            // On this path the headers are not applied, and callers get the stored instance back.
            return retrofit;
        }
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    private static final class HeaderInterceptor implements w {

        /**
         * The map is held by reference, so later changes to it affect every request that follows.
         */
        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public d0 intercept(w.a chain) throws IOException {
            b0.a request = chain.request().g();

            // A null map, empty keys and null values are skipped instead of failing the request.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = headers.get(key);
                        if (value != null) {
                            request.header(key, value);
                        }
                    }
                }
            }

            return chain.a(request.build());
        }
    }
}
