/*
 * Declares the Retrofit endpoints for stations: quitting one by id, and fetching station details
 * with a POST whose body carries a type.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.OkResponse;
import com.dorveria.handshake.api.model.StationDetail;
import com.dorveria.handshake.api.model.TypeRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StationApi {

    @POST("stations/{id}/quit")
    Observable<OkResponse> quitStation(
            @Header("Authorization") String authorization,
            @Path("id") String id
    );

    /**
     * Unlike quitStation, this call chooses the station by the TypeRequest body rather than by an
     * id in the path.
     */
    @POST("stations/members")
    Observable<StationDetail> getStation(
            @Header("Authorization") String authorization,
            @Body TypeRequest type
    );
}
