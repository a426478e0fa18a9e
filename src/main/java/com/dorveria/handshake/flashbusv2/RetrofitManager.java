package com.dorveria.handshake.flashbusv2;

import retrofit2.Retrofit;

/**
 * The flash-bus v2 client that NetworkInitializer and EnvironmentSwitcher configure. Its service
 * (api.studyroom.StudyRoomApi) is created through network.RetrofitManager elsewhere, so it
 * configures and uses that one instance.
 */
public final class RetrofitManager {

    public static RetrofitManager getInstance() {
        return InstanceHolder.instance;
    }

    private RetrofitManager() {
    }

    public void setRetrofit(Retrofit retrofit) {
        com.dorveria.handshake.network.RetrofitManager.getInstance().setRetrofit(retrofit);
    }

    public void setBaseUrl(String baseUrl) {
        com.dorveria.handshake.network.RetrofitManager.getInstance().setBaseUrl(baseUrl);
    }

    public <T> T createService(Class<T> service) {
        return com.dorveria.handshake.network.RetrofitManager.getInstance().createService(service);
    }

    private static final class InstanceHolder {
        private static final RetrofitManager instance = new RetrofitManager();
    }
}
