/*
 * Retrofit interface with one call: it posts a VerifyCodeRequest to "self/mobile/verify" under the
 * caller's Authorization header and emits the OkResult.
 */
package com.dorveria.handshake.network.service;

import com.dorveria.handshake.network.model2.VerifyCodeRequest;
import com.dorveria.handshake.network.model2.OkResult;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface VerifyService {

    @POST("self/mobile/verify")
    Observable<OkResult> verifyMobile(
            @Header("Authorization") String token,
            @Body VerifyCodeRequest request
    );

}
