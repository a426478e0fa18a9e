/*
 * Shares one Retrofit instance through a lazy singleton. setRetrofit must first store a non-null
 * instance. setBaseUrl then rebuilds it, and withHeaders returns a copy whose OkHttp client adds
 * the given headers to each request, leaving the stored instance unchanged.
 */
package com.dorveria.handshake.network7;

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
    /**
     * The holder class loads on the first getInstance call, so the instance is built once, and
     * class initialization guards concurrent first calls.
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
     * Null is ignored, which keeps any earlier instance; otherwise a rebuilt copy is stored.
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
     * Throws NullPointerException if no Retrofit has been stored yet.
     */
    public Retrofit withHeaders(Map<String, String> headers) {
        Call.Factory callFactory = retrofit.callFactory();

        // Adds a header interceptor to a copy of the current client.
        if (callFactory instanceof OkHttpClient) {
            OkHttpClient.Builder client = ((OkHttpClient) callFactory).newBuilder();
            HeaderInterceptor interceptor = new HeaderInterceptor(headers);
            client.addInterceptor(interceptor);
            OkHttpClient newCallFactory = client.build();

            return retrofit.newBuilder().client(newCallFactory).build();
        } else {
            // With a call factory that is not OkHttp, the headers are not applied and the stored
            // instance is returned.
            return retrofit;
        }
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    private static final class HeaderInterceptor implements Interceptor {

        /**
         * Held by reference, so later changes to the caller's map show up on later requests.
         */
        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder request = chain.request().newBuilder();

            if (headers != null) {
                for (String key : headers.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String value = headers.get(key);
                        if (value != null) {
                            // header replaces any existing value with that name; empty keys and
                            // null values are skipped above.
                            request.header(key, value);
                        }
                    }
                }
            }

            return chain.proceed(request.build());
        }
    }
}
