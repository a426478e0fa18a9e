package com.dorveria.handshake.auth.api;

import com.dorveria.handshake.auth.model.EmptyResponse;

import p.e_2;

import retrofit2.http.DELETE;
import retrofit2.http.Header;

public interface AccountCancelService {

  /**
   * The argument is sent as the whole Authorization header value.
   */
  @DELETE("accounts_cancellation")
  e_2<EmptyResponse> cancelAccount(@Header("Authorization") String accessToken);

}
