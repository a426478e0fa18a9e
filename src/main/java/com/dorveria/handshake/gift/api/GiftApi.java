/*
 * Declares the Retrofit endpoints for greetings and gifts, each returning an RxJava 1 Observable.
 * Every method sends the caller's Authorization value unchanged as a header.
 */
package com.dorveria.handshake.gift.api;

import com.dorveria.handshake.gift.model.Gift;
import com.dorveria.handshake.gift.model.GiftRequest;
import com.dorveria.handshake.gift.model.OkResponse;
import com.dorveria.handshake.gift.model.SayHelloRequest;
import com.dorveria.handshake.gift.model.SayHelloStatus;

import java.util.List;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GiftApi {

    /**
     * 获取打招呼状态
     */
    @GET("say_hello")
    Observable<SayHelloStatus> checkSayHello(@Header("Authorization")String authHeader,
                                          @Query("room_id")String roomId,
                                          @Query("user_id")String userId);

    /**
     * 发送打招呼
     */
    @POST("say_hello")
    Observable<OkResponse>sayHello(@Header("Authorization")String authHeader,
                                         @Body SayHelloRequest request);

    /**
     * 获取礼物列表
     */
    @GET("gifts")
    Observable<List<Gift>> getGifts(@Header("Authorization")String authHeader,
                                    @Query("page")Integer page,
                                    @Query("per_page")Integer perPage);

    /**
     * This is the same request as getGifts, but the Response wrapper also exposes the status code
     * and headers. A non-2xx reply then arrives as a value rather than as an error.
     */
    @GET("gifts")
    Observable<Response<List<Gift>>> getGiftsResponse(@Header("Authorization")String authHeader,
                                                      @Query("page")Integer page,
                                                      @Query("per_page")Integer perPage);

    /**
     * 购买礼物
     */
    @POST("gifts/{id}/purchase")
    Observable<OkResponse>purchaseGift(@Header("user-agent")String userAgent,
                                       @Header("Authorization")String authHeader,
                                       @Path("id")String id,
                                       @Body GiftRequest request);
}
