/*
 * Lazily builds the main Retrofit by copying BaseRetrofit, which keeps its base URL, then swapping
 * in OkHttpClientHolder's client with the common headers and JWT interceptor, and adding Gson
 * conversion and RxJava call adapters so service methods can return parsed models and Observables.
 */
package com.dorveria.handshake.net.api;

import com.dorveria.handshake.net.base.BaseRetrofit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitHolder {

    public static RetrofitHolder getInstance() {
        return RetrofitHolder.Holder.INSTANCE;
    }

    private static final class Holder {

        private static final RetrofitHolder INSTANCE = new RetrofitHolder();
    }

    private final Retrofit retrofit;

    private RetrofitHolder() {
        final Retrofit retrofitBase = BaseRetrofit.getInstance().getRetrofit();
        retrofit = retrofitBase
            .newBuilder()
            .client(OkHttpClientHolder.getInstance().getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
