/*
 * Reads today's topic with GET today_topic and adds the user's own with POST my_today_topic, a
 * separate path that takes a TopicRequest body.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.TodayTopic;
import com.dorveria.handshake.model5.TopicRequest;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TodayTopicApi {

    /**
     * Takes only the Authorization header, with no query or body.
     */
    @GET("today_topic")
    Observable<TodayTopic> getTodayTopic(@Header("Authorization") String authorization);

    // 添加今日话题
    @POST("my_today_topic")
    Observable<OkResponse> postMyTodayTopic(@Header("Authorization") String authorization, @Body TopicRequest body);

}
