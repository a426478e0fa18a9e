/*
 * Retrofit declaration that fetches the caller's Huanxin login credentials with a GET, authorized
 * by a header and tagged with a source query value.
 */
package com.dorveria.handshake.auth.api;

import com.dorveria.handshake.auth.model.LoginCredentials;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface HuanxinService {

  /** Get Huanxin account */
  @GET("self/huanxin")
  Observable<LoginCredentials> getHuanxin(
          @Header("Authorization") String authToken,
          @Query("source") String source);
}
