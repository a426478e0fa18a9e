/*
 * Keeps one process-wide Retrofit instance behind a lazily created singleton. setRetrofit has to
 * run first, because create and createClientWithHeaders read the field without a null check, while
 * setBaseUrl does nothing until it is set. setBaseUrl replaces the shared instance, so services
 * created earlier keep the old base URL. createClientWithHeaders leaves the shared instance as it
 * is and returns a separate Retrofit whose OkHttpClient adds the given headers to every request.
 */
package com.dorveria.handshake.network4;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * <p>持有全局的 retrofit，可生成带自定义 headers 的 retrofit，并根据 service 创建 api</p>
 */
public final class RetrofitClient {

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance call, and class
     * initialization yields a single instance even when first calls run concurrently.
     */
    private static final class SingletonHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }

    public static RetrofitClient getInstance() {
        return SingletonHolder.instance;
    }

    private RetrofitClient() {
    }

    /**
     * Null until setRetrofit receives a non-null argument.
     */
    private Retrofit retrofit;

    /**
     * 初始化
     */
    public void setRetrofit(Retrofit retrofit) {
        if (retrofit == null) {
            return;
        }
        // Builds a new Retrofit from the argument's configuration instead of storing the argument.
        // A null argument is ignored and keeps any earlier instance.
        this.retrofit = retrofit.newBuilder().build();
    }

    /**
     * 设置 base url，未初始化时不做处理
     */
    public void setBaseUrl(String baseUrl) {
        if (retrofit == null) {
            return;
        }
        // Retrofit's builder throws IllegalArgumentException when the base URL's path lacks a
        // trailing slash, and the shared field then keeps its previous value.
        retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
    }

    /**
     * 根据指定的 headers 创建 retrofit
     */
    public Retrofit createClientWithHeaders(Map<String, String> headers) {
        Call.Factory callFactory = retrofit.callFactory();
        // When the call factory is not an OkHttpClient, headers cannot be attached and the shared instance is
        // returned without them.
        if (!(callFactory instanceof OkHttpClient)) {
            return retrofit;
        }

        // 自定义 OkHttpClient
        OkHttpClient.Builder builder = ((OkHttpClient) callFactory).newBuilder();
        // Added after any interceptors already on the copied client, so it runs last among the
        // application interceptors. Its values overwrite headers set earlier, including the
        // Authorization argument of an API method.
        builder.addInterceptor(new HeaderInterceptor(headers));
        // newBuilder shares the original client's connection pool and dispatcher, so each call
        // builds a light variant rather than a separate pool.
        OkHttpClient client = builder.build();

        // Returns a new Retrofit on each call, and the shared field is left unchanged, so callers
        // must keep the result.
        return retrofit.newBuilder().client(client).build();
    }

    /**
     * 根据 service 创建 api
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    private static final class HeaderInterceptor implements Interceptor {

        /**
         * Holds the caller's map by reference, so later changes to that map show up in later
         * requests.
         */
        private final Map<String, String> headers;

        public HeaderInterceptor(Map<String, String> headers) {
            super();
            this.headers = headers;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // A null map leaves the request unchanged, and empty keys and null values are skipped.
            // For example, {X-A=1, ""=2, X-B=null} sends only X-A: 1.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        String headerValue = headers.get(key);
                        if (headerValue != null) {
                            // header() replaces every existing value of that name, unlike
                            // addHeader, so a key already on the request ends up with this single
                            // value.
                            builder.header(key, headerValue);
                        }
                    }
                }
            }
            return chain.proceed(builder.build());
        }
    }

}
