/*
 * Retrofit service with two calls, each taking the full Authorization header value as token.
 * getBalance reads a QuotaInfo, and createWxOrder posts a PurchaseRequest and reads back a
 * WechatPayOrder.
 */
package com.dorveria.handshake.wallet.api;

import com.dorveria.handshake.billing.model.PurchaseRequest;
import com.dorveria.handshake.billing.model.QuotaInfo;
import com.dorveria.handshake.billing.model.WechatPayOrder;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface WalletApi {

    @GET("balance")
    Observable<QuotaInfo> getBalance(@Header("Authorization") String token);

    /**
     * The PurchaseRequest is turned into the request body by the converter on the Retrofit
     * instance this service was created from.
     */
    @POST("wx_order")
    Observable<WechatPayOrder> createWxOrder(@Header("Authorization") String token,
                                      @Body PurchaseRequest purchaseRequest);

}
