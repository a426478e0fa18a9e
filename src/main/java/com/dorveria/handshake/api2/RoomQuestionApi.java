/*
 * Declares Retrofit endpoints for a room's questions: reading the whole set and the current one,
 * moving to the next, closing, and updating the set. Each write is a PUT that sends a typed body
 * and decodes only an OkFlag.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.OpenStatus;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.QuestionPage;
import com.dorveria.handshake.model4.QuestionRequest;
import com.dorveria.handshake.model4.QuestionSet;
import com.dorveria.handshake.model4.IdListRequest2;

import rx.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface RoomQuestionApi {
    /**
     * GET and PUT share rooms/{id}/questions. GET reads a QuestionSet, while updateRoomQuestions
     * sends an IdListRequest2 body.
     */
    @GET("rooms/{id}/questions")
    Observable<QuestionSet> getRoomQuestions(@Header("Authorization") String authorization,
                                      @Path("id") String id);

    @GET("rooms/{id}/question/current")
    Observable<QuestionPage> getCurrentQuestion(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * next and close sit under the singular question/ segment, beside the plural questions path
     * that holds the whole set.
     */
    @PUT("rooms/{id}/question/next")
    Observable<OkFlag> nextQuestion(@Header("Authorization") String authorization, @Path("id") String id,
                             @Body QuestionRequest data);

    /**
     * Sends an OpenStatus body with PUT to the close path.
     */
    @PUT("rooms/{id}/question/close")
    Observable<OkFlag> closeQuestion(@Header("Authorization") String authorization, @Path("id") String id,
                              @Body OpenStatus data);

    @PUT("rooms/{id}/questions")
    Observable<OkFlag> updateRoomQuestions(@Header("Authorization") String authorization, @Path("id") String id,
                                    @Body IdListRequest2 data);
}
