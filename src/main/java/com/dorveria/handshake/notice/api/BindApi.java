/*
 * Declares one Retrofit POST that sends a BindRequest carrying a device id with the caller's
 * Authorization header, and emits the reply as OkResponse.
 */
package com.dorveria.handshake.notice.api;

import com.dorveria.handshake.notice.model.BindRequest;
import com.dorveria.handshake.notice.model.OkResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BindApi {

    /**
     * 绑定设备
     */
    @POST("bind_lean")
    Observable<OkResponse> bindDevice(@Header("Authorization")String authHeader,
                                      @Body BindRequest request);
}
