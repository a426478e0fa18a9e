/*
 * Retrofit calls on a room's topics: list them, switch whether they can be edited, and post a
 * chosen set of topic ids. Each call takes the Authorization header value and the room id for the
 * {id} path segment. Each returns an Rx Observable that the caller subscribes to.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.EditableRequest;
import com.dorveria.handshake.api.model.ReportResult;
import com.dorveria.handshake.api.model.TopicIdsRequest;
import com.dorveria.handshake.api.model.TopicList;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface MentorFlashTalkApi {

    @GET("rooms/{id}/topics")
    Observable<TopicList> listTopics(@Header("Authorization") String authorization,
            @Path("id") String id);

    @PUT("rooms/{id}/topics/editable")
    Observable<ReportResult> updateTopicsEditable(@Header("Authorization") String authorization,
            @Path("id") String id, @Body EditableRequest request);

    @POST("rooms/{id}/topics")
    Observable<ReportResult> submitTopics(@Header("Authorization") String authorization,
            @Path("id") String id, @Body TopicIdsRequest request);
}
