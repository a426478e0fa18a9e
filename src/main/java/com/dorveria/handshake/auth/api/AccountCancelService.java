/*
 * Declares a Retrofit endpoint that sends an authorized DELETE to cancel the account and emits an
 * empty body through RxJava.
 */
package com.dorveria.handshake.auth.api;

import com.dorveria.handshake.auth.model.EmptyResponse;

import rx.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Header;

public interface AccountCancelService {

  @DELETE("accounts_cancellation")
  Observable<EmptyResponse> cancelAccount(@Header("Authorization") String accessToken);

}
