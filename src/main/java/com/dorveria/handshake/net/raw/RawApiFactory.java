/*
 * Creates Retrofit services on a copy of BaseRetrofit that uses RawOkHttpClient, so calls skip the
 * common headers and JWT interceptor. No converter is added, so service methods must use types
 * Retrofit handles itself, such as ResponseBody.
 */
package com.dorveria.handshake.net.raw;

import com.dorveria.handshake.net.base.BaseRetrofit;

import retrofit2.Retrofit;

/**
 * 绕过响应体解析，直接返回 ResponseBody 的 Retrofit 接口工厂
 */
public final class RawApiFactory {

    private static final class Holder {
        static final RawApiFactory INSTANCE = new RawApiFactory();
    }

    public static RawApiFactory getInstance() {
        return Holder.INSTANCE;
    }

    private final Retrofit retrofit;

    private RawApiFactory() {
        Retrofit base = BaseRetrofit.getInstance().getRetrofit();
        retrofit = base.newBuilder()
                .client(RawOkHttpClient.getInstance().getClient())
                .build();
    }

    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
