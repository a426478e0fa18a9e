/*
 * Declares one Retrofit POST that creates an order from a TargetCount body. It sends both a
 * user-agent header supplied by the caller and the Authorization header, and either is omitted
 * when null.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.TargetCount;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface OrderApi {
    @POST("orders")
    Observable<OkFlag> createOrder(@Header("user-agent") String userAgent,
                            @Header("Authorization") String authorization, @Body TargetCount data);
}
