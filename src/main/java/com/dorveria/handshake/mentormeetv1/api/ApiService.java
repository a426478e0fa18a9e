/*
 * Declares the meet endpoints for creating a meet, commenting on a meet and adding a question to a
 * meet draft. Each call sends the caller's Authorization value and a body that Gson maps to JSON.
 */
package com.dorveria.handshake.mentormeetv1.api;

import com.dorveria.handshake.api.model.CommentResponse;
import com.dorveria.handshake.mentormeetv1.model.MeetRequest;
import com.dorveria.handshake.mentormeetv1.model.MeetResponse;
import com.dorveria.handshake.model4.CommentRequest;
import com.dorveria.handshake.model4.QuestionRequest;
import com.dorveria.handshake.network.model.MeetQuestion;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @POST("meets")
    Observable<MeetResponse> createMeet(@Header("Authorization") String authorization,
            @Body MeetRequest request);

    /**
     * postMeetComment, postComment and createComment send the same POST to meets/{id}/comments
     * with the same arguments, so any of them builds the same request. A null id makes Retrofit
     * throw instead of sending.
     */
    @POST("meets/{id}/comments")
    Observable<CommentResponse> postMeetComment(@Header("Authorization") String authorization,
            @Path("id") String id, @Body CommentRequest request);

    @POST("meets/{id}/comments")
    Observable<CommentResponse> postComment(@Header("Authorization") String authorization,
            @Path("id") String id, @Body CommentRequest request);

    @POST("meets/{id}/comments")
    Observable<CommentResponse> createComment(@Header("Authorization") String authorization,
            @Path("id") String id, @Body CommentRequest request);

    @POST("meet_drafts/{id}/questions")
    Observable<MeetQuestion> postQuestion(@Header("Authorization") String authorization,
            @Path("id") String draftId, @Body QuestionRequest request);
}
