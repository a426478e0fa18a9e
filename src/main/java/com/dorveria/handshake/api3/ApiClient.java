/*
 * Holds one process-wide Retrofit instance from which service interfaces are created. setBaseUrl
 * rebuilds it against another base URL, and withHeaders returns a copy whose OkHttp client adds
 * fixed headers to each request through an interceptor. setRetrofit must run before withHeaders or
 * create, because the field starts null and both methods dereference it.
 */
package com.dorveria.handshake.api3;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiClient {

    private static final class SingletonHolder {

        /**
         * The holder class is loaded only when getInstance first touches it, so the instance is
         * built once, on first use, without explicit locking.
         */
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Retrofit retrofit;

    private ApiClient() {
    }

    /**
     * A null argument is ignored and the previous instance stays in place; otherwise a rebuilt
     * copy is stored.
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
            this.retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    // Returns a copy whose HTTP client adds the given headers to each request; unchanged if the client can't be extended.
    public Retrofit withHeaders(Map<String, String> headers) {
        Call.Factory callFactory = retrofit.callFactory();
        // Only an OkHttpClient call factory gets the extra interceptor; any other factory returns the stored
        // retrofit unchanged.
        if (callFactory instanceof OkHttpClient) {
            OkHttpClient.Builder okHttpClientBuilder = ((OkHttpClient) callFactory).newBuilder();
            okHttpClientBuilder.addInterceptor(new HeaderInterceptor(headers));
            OkHttpClient okHttpClient = okHttpClientBuilder.build();
            return retrofit.newBuilder().client(okHttpClient).build();
        }
        return retrofit;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    private static final class HeaderInterceptor implements Interceptor {

        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();
            // A null map leaves the request unchanged, and empty keys and null values are skipped.
            // header() replaces any existing value with the same name rather than appending a
            // second one.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = headers.get(key);
                        if (value != null) {
                            requestBuilder.header(key, value);
                        }
                    }
                }
            }
            Request request = requestBuilder.build();
            return chain.proceed(request);
        }
    }

}
