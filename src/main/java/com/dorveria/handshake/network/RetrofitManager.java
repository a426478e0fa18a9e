/*
 * Process-wide singleton that holds one Retrofit instance and creates service interfaces from it.
 * setRetrofit must run before setBaseUrl has any effect and before createService can work.
 */
package com.dorveria.handshake.network;

import retrofit2.Retrofit;

/**
 * Retrofit 生命周期管理类
 */
public final class RetrofitManager {


    private Retrofit retrofit;

    // ====================
    // 单例
    // ====================

    public static RetrofitManager getInstance() {
        return Holder.instance;
    }

    private RetrofitManager() {
    }

    // ====================
    // 设置
    // ====================

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            // Keeps a rebuilt copy instead of the caller's object; a null argument leaves the
            // current instance unchanged.
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (retrofit != null) {
            // Rebuilds with the new base URL; before setRetrofit has run this does nothing.
            retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    public <T> T createService(Class<T> cls) {
        // Throws NullPointerException if setRetrofit has never received a non-null Retrofit.
        return retrofit.create(cls);
    }

    // ====================
    // 持有者
    // ====================

    private static final class Holder {

        /**
         * Created when Holder is first initialized, which happens on the first getInstance call.
         */
        private static final RetrofitManager instance = new RetrofitManager();
    }
}
