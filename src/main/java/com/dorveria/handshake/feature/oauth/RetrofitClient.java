/*
 * Lazily created singleton that wraps a Retrofit copied from BaseRetrofit, with a Gson converter
 * and an RxJava call adapter added; create() builds services from it.
 */
package com.dorveria.handshake.feature.oauth;

import com.dorveria.handshake.net.base.BaseRetrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitClient {
    private Retrofit retrofit = BaseRetrofit.getInstance().getRetrofit().newBuilder().addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();

    public static RetrofitClient getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitClient() {
    }

    public <T> T create(Class<T> cls) {
        return this.retrofit.create(cls);
    }

    /**
     * Replaces the Retrofit instance. Services created before this call keep the old base URL;
     * only later create() calls see the new one.
     */
    public void setBaseUrl(String baseUrl) {
        this.retrofit = this.retrofit.newBuilder().baseUrl(baseUrl).build();
    }

    /**
     * Class loading creates the single instance on the first getInstance call, and the JVM does
     * this only once.
     */
    private static final class InstanceHolder {
        private static final RetrofitClient instance = new RetrofitClient();
    }
}
