/*
 * Retrofit interface for mobile and Weixin binding and for JWT login. Each method returns an
 * RxJava Observable that sends its request when subscribed. The Authorization value is sent
 * exactly as the caller passes it, so any scheme prefix must already be in the string. Mobile
 * binding uses one path with DELETE, POST and PUT. Four methods post a LoginRequest to oauth/jwt;
 * they differ only in whether they emit the parsed OAuthToken or the full Response.
 */
package com.dorveria.handshake.network.service;

import com.dorveria.handshake.network.model2.AuthApproachRequest;
import com.dorveria.handshake.network.model2.BindResult;
import com.dorveria.handshake.network.model2.EmptyResponse;
import com.dorveria.handshake.network.model2.LoginRequest;
import com.dorveria.handshake.network.model2.MobileBindRequest;
import com.dorveria.handshake.network.model2.MobileTokenRequest;
import com.dorveria.handshake.network.model2.OAuthToken;
import com.dorveria.handshake.network.model2.OkResult;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AccountService {

    @DELETE("mobile/bind")
    Observable<EmptyResponse> unbindMobile(@Header("Authorization") String token);

    /**
     * Emits the parsed token; on a non-2xx status the Observable errors with an HttpException
     * instead.
     */
    @POST("oauth/jwt")
    Observable<OAuthToken> requestJwt(
            @Header("Authorization") String token,
            @Body LoginRequest loginRequest
    );

    @POST("mobile/verification")
    Observable<OkResult> requestMobileVerification(
            @Header("Authorization") String token,
            @Body MobileTokenRequest mobileTokenRequest
    );

    @POST("mobile/bind")
    Observable<BindResult> bindMobile(
            @Header("Authorization") String token,
            @Body MobileBindRequest request
    );

    @HTTP(method = "DELETE", path = "weixin/bind", hasBody = true)
    Observable<EmptyResponse> unbindWeixin(@Header("Authorization") String token, @Body AuthApproachRequest authApproachRequest);

    @POST("weixin/bind")
    Observable<BindResult> bindWeixin(@Header("Authorization") String token, @Body LoginRequest request);

    @PUT("mobile/bind")
    Observable<BindResult> changeMobile(@Header("Authorization") String token, @Body MobileBindRequest request);

    /**
     * Wrapping the token in Response emits every status, 4xx and 5xx included, as a value the
     * caller can inspect for code and headers, instead of raising an error.
     */
    @POST("oauth/jwt")
    Observable<Response<OAuthToken>> requestJwtResponse(@Header("Authorization") String token, @Body LoginRequest request);

    @POST("oauth/jwt")
    Observable<OAuthToken> getTokenDetail(@Header("Authorization") String token, @Body LoginRequest request);

    @POST("oauth/jwt")
    Observable<Response<OAuthToken>> getTokenDetailResponse(@Header("Authorization") String token, @Body LoginRequest request);

}
