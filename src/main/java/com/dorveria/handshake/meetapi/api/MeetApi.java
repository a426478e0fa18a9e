package com.dorveria.handshake.meetapi.api;

import com.dorveria.handshake.meetapi.model.Meet;
import com.dorveria.handshake.mentorapi.model.MentorSearchResult;
import com.dorveria.handshake.mentorboardv1.model.AppointmentRate;
import com.dorveria.handshake.mentorboardv1.model.OrderInfo;
import com.dorveria.handshake.model4.QuestionRequest;
import com.dorveria.handshake.p.b.Question;

import java.util.List;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The requests of the meet detail page: the meet, its messages (questions) and its order by meet
 * id; the mentor and the mentor's appointment rate by mentor id; and sending a message (the same
 * endpoint as ApiService.postQuestion).
 */
public interface MeetApi {

    @GET("meets/{id}")
    Observable<Meet> getMeet(@Header("Authorization") String authorization, @Path("id") String id);

    @GET("meet_drafts/{id}/questions")
    Observable<List<Question>> getQuestions(@Header("Authorization") String authorization,
            @Path("id") String id);

    @GET("meets/{id}/order")
    Observable<OrderInfo> getOrderInfo(@Header("Authorization") String authorization,
            @Path("id") String id);

    @GET("mentors/{id}")
    Observable<MentorSearchResult> getMentor(@Header("Authorization") String authorization,
            @Path("id") String id);

    @GET("mentors/{id}/appointment_rate")
    Observable<AppointmentRate> getRate(@Header("Authorization") String authorization,
            @Path("id") String id);

    @POST("meet_drafts/{id}/questions")
    Observable<Question> sendMessage(@Header("Authorization") String authorization,
            @Path("id") String id, @Body QuestionRequest request);
}
