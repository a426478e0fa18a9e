/*
 * Retrofit service for topic discovery: guide, newbie, special, hot and filtered topic lists,
 * topic labels, a single maverick topic, and a random FM room that can be fetched or deleted.
 * Location-aware calls take la and lo as strings, and paged calls take boxed page and per_page
 * values that Retrofit omits from the query when null.
 */
package com.dorveria.handshake.network.api2;

import com.dorveria.handshake.model5.ApplyDetail;
import com.dorveria.handshake.model5.OkResponse;
import com.dorveria.handshake.model5.RecommendTopic;
import com.dorveria.handshake.model5.RoomIdResponse;
import com.dorveria.handshake.model5.RoomInfo;
import com.dorveria.handshake.model5.TopicInfo;
import com.dorveria.handshake.model5.TopicLabel;
import com.dorveria.handshake.model5.TopicSummary;

import java.util.List;

import rx.Observable;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface TopicApi {

    @GET("guide_topics")
    Observable<List<ApplyDetail>> getGuideTopics(@Header("Authorization") String authorization, @Query("la") String la, @Query("lo") String lo);

    /**
     * Filters by name and labels and pages with page and per_page; any null argument is dropped
     * from the query.
     */
    @GET("special_topic_groups")
    Observable<List<TopicSummary>> getSpecialTopicGroups(@Header("Authorization") String authorization, @Query("name") String name, @Query("labels") String labels,
                                                                @Query("page") Integer page, @Query("per_page") Integer perPage);

    // 话题列表
    @GET("topic_groups")
    Observable<List<RecommendTopic>> getTopicGroups(@Header("Authorization") String authorization, @Query("form") String form, @Query("la") String la,
                                                     @Query("lo") String lo, @Query("name") String name, @Query("source") String source,
                                                     @Query("labels") String labels, @Query("durations") String durations, @Query("search_page") String searchPage,
                                                     @Query("page") Integer page, @Query("per_page") Integer perPage);

    /**
     * Only the Authorization header is sent, and one TopicInfo comes back rather than a list.
     */
    @GET("maverick_topic")
    Observable<TopicInfo> getMaverickTopic(@Header("Authorization") String authorization);

    // 获取推荐热门话题
    @GET("recommend_hot_topics")
    Observable<List<RoomInfo>> getRecommendHotTopics(@Header("Authorization") String authorization, @Query("is_all") Boolean isAll);

    /**
     * Same la and lo inputs as getGuideTopics but yields RecommendTopic items, the type
     * getTopicGroups also returns.
     */
    @GET("newbie_topics_recommend")
    Observable<List<RecommendTopic>> getNewbieTopicsRecommend(@Header("Authorization") String authorization, @Query("la") String la, @Query("lo") String lo);

    // 获取 label 列表
    @GET("topics_labels")
    Observable<List<TopicLabel>> getTopicsLabels(@Header("Authorization") String authorization);

    /**
     * This GET and the DELETE below share the random_fm path; GET yields a RoomIdResponse and
     * DELETE a bare OkResponse.
     */
    @GET("random_fm")
    Observable<RoomIdResponse> getRandomFm(@Header("Authorization") String authorization);


    @DELETE("random_fm")
    Observable<OkResponse> deleteRandomFm(@Header("Authorization") String authorization);

}
