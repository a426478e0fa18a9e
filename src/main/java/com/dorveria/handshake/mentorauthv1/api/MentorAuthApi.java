/*
 * Retrofit declaration of the account log-off call, emitting one LogOffResult per subscription.
 */
package com.dorveria.handshake.mentorauthv1.api;

import com.dorveria.handshake.mentorauthv1.model.LogOffResult;

import rx.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Header;

/**
 * The same endpoint as auth.api.AccountCancelService.
 */
public interface MentorAuthApi {

    /**
     * The relative path resolves against the configured base URL.
     */
    @DELETE("accounts_cancellation")
    Observable<LogOffResult> logOffAccount(@Header("Authorization") String authorization);
}
