package com.dorveria.handshake.wallet.api;

import com.dorveria.handshake.billing.model.CoinProduct;

import java.util.List;

import p.e_2;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface ProductApi {

    /**
     * Expects a bare JSON array of products, not a wrapping object.
     */
    @GET("products")
    e_2<List<CoinProduct>> getProducts(@Header("Authorization") String token);

}
