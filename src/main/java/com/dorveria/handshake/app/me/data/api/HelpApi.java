/*
 * Retrofit call that fetches the help list with no headers or parameters.
 */
package com.dorveria.handshake.app.me.data.api;

import com.dorveria.handshake.app.me.data.HelpItemsResponse;

import rx.Observable;

import retrofit2.http.GET;

public interface HelpApi {

    @GET("help_items")
    Observable<HelpItemsResponse> getHelpItems();
}
