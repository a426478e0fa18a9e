/*
 * Retrofit service for the test flow, used to fetch questions, submit answers, renew a part, read
 * the result and a recommended topic, and load the banner. The question, result and recommend
 * reads are scoped by the same part_id query value, and getTestRecommend also takes join_type plus
 * la and lo coordinates passed as strings.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.AnswerRequest;
import com.dorveria.handshake.model5.MatchResult;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.PartRequest;
import com.dorveria.handshake.model5.TestItem;
import com.dorveria.handshake.model5.TestQuestions;
import com.dorveria.handshake.model5.TopicCard;

import rx.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Query arguments are nullable objects; Retrofit omits any that are null, so la and lo may be
 * skipped in getTestRecommend.
 */
public interface TestApi {

    // 上传测试答案
    @POST("test/answer")
    Observable<OkResponse> submitTestAnswer(@Header("Authorization") String authorization, @Body AnswerRequest body);

    /**
     * Renewal sends its PartRequest in a PUT body rather than as a part_id query, and replies only
     * with an OkResponse.
     */
    @PUT("test_renew")
    Observable<OkResponse> renewTest(@Header("Authorization") String authorization, @Body PartRequest body);

    // 获取测试结果
    @GET("test/result")
    Observable<MatchResult> getTestResult(@Header("Authorization") String authorization, @Query("part_id") String partId);

    // 获取测试推荐话题
    @GET("test/recommend")
    Observable<TopicCard> getTestRecommend(@Header("Authorization") String authorization,
                                            @Query("part_id") String partId,
                                            @Query("join_type") String joinType,
                                            @Query("la") String la,
                                            @Query("lo") String lo);

    // 获取测试题
    @GET("test_questions")
    Observable<TestQuestions> getTestQuestions(@Header("Authorization") String authorization, @Query("part_id") String partId);

    // 测试Banner
    @GET("new_test/banner")
    Observable<TestItem> getNewTestBanner(@Header("Authorization") String authorization);

}
