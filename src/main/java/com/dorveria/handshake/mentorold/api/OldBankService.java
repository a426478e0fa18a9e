/*
 * Declares the old account endpoints for reading the balance, listing and creating withdrawals,
 * and reading, creating or updating the withdraw account. Every call sends the caller's
 * Authorization value.
 */
package com.dorveria.handshake.mentorold.api;

import com.dorveria.handshake.client.model.AmountRequest;
import com.dorveria.handshake.legacy.model.BalanceResponse;
import com.dorveria.handshake.mentorold.model.OldBankHistoryItem;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.network.model.WithdrawAccountRequest;
import com.dorveria.handshake.payment.model.BankAccount;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface OldBankService {

    @GET("balance")
    Observable<BalanceResponse> getBalance(@Header("Authorization") String authorization);

    /**
     * type narrows the history. A null type, page or perPage is dropped from the query string.
     */
    @GET("withdraws")
    Observable<List<OldBankHistoryItem>> listHistory(@Header("Authorization") String authorization,
            @Query("type") String type, @Query("page") Integer page,
            @Query("per_page") Integer perPage);

    /**
     * Creates a withdrawal of the given amount. The reply carries only an OkFlag.
     */
    @POST("withdraws")
    Observable<OkFlag> createWithdraw(@Header("Authorization") String authorization,
            @Body AmountRequest request);

    @GET("withdraw_account")
    Observable<BankAccount> getWithdrawAccount(@Header("Authorization") String authorization);

    /**
     * Sends the same GET as getWithdrawAccount and returns the same type.
     */
    @GET("withdraw_account")
    Observable<BankAccount> fetchAccount(@Header("Authorization") String authorization);

    /**
     * An account is created with POST here and later changed with PUT on withdraw_account/{id},
     * where a null id makes Retrofit throw.
     */
    @POST("withdraw_account")
    Observable<BankAccount> createAccount(@Header("Authorization") String authorization,
            @Body WithdrawAccountRequest request);

    @PUT("withdraw_account/{id}")
    Observable<BankAccount> updateAccount(@Header("Authorization") String authorization,
            @Path("id") String id, @Body WithdrawAccountRequest request);
}
