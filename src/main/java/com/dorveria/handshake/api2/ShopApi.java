/*
 * Declares one paged call, via a Retrofit interface, that reads the shop's card list as a JSON
 * array; null paging arguments are dropped from the query.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.ShopItem;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface ShopApi {
    @GET("shop/cards")
    rx.Observable<List<ShopItem>> getShopCards(
            @Header("Authorization") String auth,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );
}
