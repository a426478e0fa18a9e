/*
 * Retrofit declarations of the bank v1 calls: the balance, the withdrawal history and a new
 * withdrawal, each sending the Authorization header.
 */
package com.dorveria.handshake.mentorbankv1.api;

import com.dorveria.handshake.client.model.AmountRequest;
import com.dorveria.handshake.mentorbankv1.model.BalanceInfo;
import com.dorveria.handshake.mentorbankv1.model.BankHistoryItem;
import com.dorveria.handshake.mentorbankv1.model.WithdrawResult;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BankService {

    @GET("balance")
    Observable<BalanceInfo> getBalance(@Header("Authorization") String authorization);

    /**
     * Retrofit drops each null query parameter, so callers can leave out type, status or paging.
     */
    @GET("withdraws")
    Observable<List<BankHistoryItem>> listHistory(@Header("Authorization") String authorization,
            @Query("type") String type, @Query("status") String status, @Query("page") Integer page,
            @Query("per_page") Integer perPage);

    /**
     * Same path as listHistory, but sent as a POST with the amount as the request body.
     */
    @POST("withdraws")
    Observable<WithdrawResult> withdraw(@Header("Authorization") String authorization,
            @Body AmountRequest request);
}
