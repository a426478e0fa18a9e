/*
 * Declares, via a Retrofit interface, two read-only calls that fetch the square's unread flag and
 * its recommended topics, each sending the Authorization header.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.SquareTopic;
import com.dorveria.handshake.model4.UnreadStatus;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;

public interface SquareApi {
    @GET("square/bar")
    rx.Observable<UnreadStatus> getSquareBar(@Header("Authorization") String auth);

    @GET("recommended/square_topics")
    rx.Observable<List<SquareTopic>> getRecommendedSquareTopics(
            @Header("Authorization") String auth
    );
}
