/*
 * Holds one process-wide Retrofit for the notice endpoints, separate from the gift client's. A
 * non-null Retrofit must be given to setRetrofit before setBaseUrl has any effect or createService
 * can run.
 */
package com.dorveria.handshake.notice;

import retrofit2.Retrofit;

public final class NoticeClient {

    private Retrofit retrofit;

    private NoticeClient() {
    }

    public static NoticeClient getInstance() {
        return NoticeClient.Holder.instance;
    }

    private static final class Holder {
        private static final NoticeClient instance = new NoticeClient();
    }

    public void setRetrofit(Retrofit retrofit) {
        if (retrofit != null) {
            this.retrofit = retrofit.newBuilder().build();
        }
    }

    public void setBaseUrl(String baseUrl) {
        if (retrofit != null) {
            retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
        }
    }

    /**
     * Throws NullPointerException until setRetrofit has stored a Retrofit.
     */
    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
