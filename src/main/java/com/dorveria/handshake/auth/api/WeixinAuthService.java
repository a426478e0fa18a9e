/*
 * Declares two Retrofit calls to the same Weixin token endpoint, each sending the authorization
 * header plus code and approach query parameters.
 */
package com.dorveria.handshake.auth.api;

import com.dorveria.handshake.auth.model.WeixinTokenResponse;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface WeixinAuthService {

  @GET("weixin/access_token")
  Observable<WeixinTokenResponse> getWeixinToken(@Header("Authorization") String authToken,
                                          @Query("code") String code,
                                          @Query("approach") String Approach);

  /**
   * Same request as getWeixinToken, but the body is wrapped in a Retrofit Response, so callers can
   * read the HTTP status and headers and non-2xx replies arrive as values rather than errors.
   */
  @GET("weixin/access_token")
  Observable<Response<WeixinTokenResponse>> getWeixinTokenResponse(@Header("Authorization") String authToken,
                                                            @Query("code") String code,
                                                            @Query("approach") String Approach);
}
