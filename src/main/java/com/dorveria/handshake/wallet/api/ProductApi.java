/*
 * Retrofit GET on products returning a list of CoinProduct as an RxJava 1 Observable; the token is
 * sent unchanged as the Authorization header.
 */
package com.dorveria.handshake.wallet.api;

import com.dorveria.handshake.billing.model.CoinProduct;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ProductApi {

    @GET("products")
    Observable<List<CoinProduct>> getProducts(@Header("Authorization") String token);

}
