/*
 * Uploads a DeviceInfo body with POST extra_info, authorized by the caller's header, and emits the
 * parsed OkResponse.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.DeviceInfo;
import com.dorveria.handshake.model5.OkResponse;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ExtraInfoApi {

    @POST("extra_info")
    Observable<OkResponse> postExtraInfo(@Header("Authorization") String authorization, @Body DeviceInfo body);

}
