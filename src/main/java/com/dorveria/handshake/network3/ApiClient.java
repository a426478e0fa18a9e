/*
 * Holds one process-wide Retrofit instance, created by the nested holder class on the first
 * getInstance call. setRetrofit must run before create or withHeaders, because both read the
 * stored instance without a null check. withHeaders builds a separate Retrofit whose OkHttp client
 * adds fixed headers to each request and leaves the stored instance as it was. create builds
 * service proxies from the stored instance.
 */
package com.dorveria.handshake.network3;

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

    private Retrofit retrofit;

    public static ApiClient getInstance() {
        return ApiClient.InstanceHolder.instance;
    }

    private ApiClient() {

    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (this.retrofit != null) {
            this.retrofit = this.retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * The new client comes from newBuilder, so it shares the original's connection pool and
     * dispatcher. If the call factory is not an OkHttpClient, the stored Retrofit is returned
     * without the headers.
     */
    public Retrofit withHeaders(Map<String, String> headers) {
        Call.Factory callFactory = this.retrofit.callFactory();
        if (callFactory instanceof OkHttpClient) {
            OkHttpClient.Builder builder = ((OkHttpClient) callFactory).newBuilder();
            // The interceptor keeps a reference to the map, not a copy, so later edits to the map
            // change the headers of later requests.
            builder.addInterceptor(new HeaderInterceptor(headers));
            OkHttpClient client = builder.build();
            return retrofit.newBuilder().client(client).build();
        } else {
            return retrofit;
        }
    }

    public <T> T create(Class<T> service) {
        return this.retrofit.create(service);
    }

    private static final class InstanceHolder {

        private static final ApiClient instance = new ApiClient();

    }

    private static final class HeaderInterceptor implements Interceptor {

        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // builder.header replaces an existing header of the same name. For example, an
            // "Authorization" entry here overrides the value from an @Header parameter. Entries
            // with an empty key or a null value are skipped.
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
            return chain.proceed(builder.build());
        }
    }
}
