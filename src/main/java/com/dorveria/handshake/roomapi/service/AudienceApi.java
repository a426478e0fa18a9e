package com.dorveria.handshake.roomapi.service;

import com.dorveria.handshake.model5.OkResponse;

import rx.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Path;

/**
 * Leaving as a listener: the radio-member endpoint of network.api2.RoomApi.
 */
public interface AudienceApi {

    @DELETE("rooms/{id}/radio_member")
    Observable<OkResponse> leaveRoom(@Header("Authorization") String authorization,
            @Path("id") String id);
}
