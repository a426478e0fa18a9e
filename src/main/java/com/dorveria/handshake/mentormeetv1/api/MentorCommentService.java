/*
 * Posts a mentor's comment on a meet draft and returns the server's success flag.
 */
package com.dorveria.handshake.mentormeetv1.api;

import com.dorveria.handshake.mentormeetv1.model.MentorCommentRequest;
import com.dorveria.handshake.mentormeetv1.model.MentorCommentResult;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MentorCommentService {

    /**
     * The draft id is an Integer here, but ApiService.postQuestion uses a String on the same path.
     * A null id makes Retrofit throw.
     */
    @POST("meet_drafts/{id}/mentor_comments")
    Observable<MentorCommentResult> postMentorComment(@Header("Authorization") String authorization,
            @Path("id") Integer draftId, @Body MentorCommentRequest request);
}
