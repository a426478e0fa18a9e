/*
 * Retrofit interface for questionnaires, personality-test results and test sessions. Each method
 * returns an RxJava 1 Observable, which sends its request when subscribed and again on every new
 * subscription. Each method takes the Authorization header value from its caller.
 */
package com.dorveria.handshake.api.service;

import com.dorveria.handshake.api.model.PersonalityTestResult;
import com.dorveria.handshake.api.model.QuestionnaireData;
import com.dorveria.handshake.network.model.ListeningStatusResponse;
import com.dorveria.handshake.network.model.TestQuestionResponse;
import com.dorveria.handshake.network.model.TestSessionRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("questionnaires")
    Observable<QuestionnaireData> getQuestionnaires(@Header("Authorization") String authorization);

    @GET("personality_test/result")
    Observable<PersonalityTestResult> getPersonalityTestResult(
            @Header("Authorization") String authorization, @Query("part_id") String partId);

    /**
     * Same path, query and result type as getPersonalityTestResult, so the two names are
     * interchangeable.
     */
    @GET("personality_test/result")
    Observable<PersonalityTestResult> getTestDetail(@Header("Authorization") String authorization,
            @Query("part_id") String partId);

    /**
     * Sends TestSessionRequest as the JSON body and parses the reply as ListeningStatusResponse.
     */
    @POST("test_sessions")
    Observable<ListeningStatusResponse> createTestSession(
            @Header("Authorization") String authorization, @Body TestSessionRequest request);

    @GET("test_questions/status")
    Observable<TestQuestionResponse> getQuestionStatus(
            @Header("Authorization") String authorization);
}
