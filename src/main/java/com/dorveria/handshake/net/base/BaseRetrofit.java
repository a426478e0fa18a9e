/*
 * Lazily builds the root Retrofit with the fixed base URL and the root client but no converter or
 * call adapter; RetrofitHolder and RawApiFactory copy it and set their own client.
 */
package com.dorveria.handshake.net.base;

import retrofit2.Retrofit;

public final class BaseRetrofit {

    public static BaseRetrofit getInstance() {
        return BaseRetrofit.Holder.INSTANCE;
    }

    private static final class Holder {

        private static final BaseRetrofit INSTANCE = new BaseRetrofit();
    }

    private final Retrofit retrofit;

    private BaseRetrofit() {
        retrofit = new Retrofit.Builder()
            .baseUrl("https://apis.backend.example/")
            .client(BaseOkHttpClient.getInstance().getClient())
            .build();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
