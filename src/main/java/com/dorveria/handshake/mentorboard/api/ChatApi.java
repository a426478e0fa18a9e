/*
 * Retrofit declaration that fetches the boards list without an Authorization header.
 */
package com.dorveria.handshake.mentorboard.api;

import com.dorveria.handshake.mentorboard.model.BoardResponse;

import rx.Observable;

import retrofit2.http.GET;

public interface ChatApi {

    @GET("boards")
    Observable<BoardResponse> getBoards();
}
