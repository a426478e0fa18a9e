/*
 * A Retrofit interface for topic rooms, topic groups and the user's collections. Each method takes
 * the Authorization header value and returns an Rx Observable of the parsed body.
 */
package com.dorveria.handshake.network.api;

import com.dorveria.handshake.flashtalkv2.model.AudienceRoom;
import com.dorveria.handshake.network.model.ResultFlag;
import com.dorveria.handshake.model4.TopicCard;
import com.dorveria.handshake.model4.TopicGroup;

import java.util.List;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The same endpoints as api2.TopicApi2: topics by source, topic groups and the user's collections.
 */
public interface AudienceRoomApi {

    /**
     * The ids go out under the query key "form". Latitude and longitude are sent as la and lo, and
     * source filters the topics.
     */
    @GET("topics")
    Observable<List<AudienceRoom>> getRooms(@Header("Authorization") String authorization,
            @Query("form") String ids, @Query("la") String latitude, @Query("lo") String longitude,
            @Query("source") String source);

    /**
     * The group name fills the URL path, and codeId is sent as code_id.
     */
    @GET("topic_groups/{name}")
    Observable<List<TopicGroup>> getTopicGroups(@Header("Authorization") String authorization,
            @Path("name") String name, @Query("code_id") String codeId);

    /**
     * Paged with page and per_page. Null values for either are left out of the query.
     */
    @GET("user_collections")
    Observable<List<TopicCard>> getCollections(@Header("Authorization") String authorization,
            @Query("page") Integer page, @Query("per_page") Integer perPage);

    /**
     * The collection's url travels as a query parameter of the POST, not in a body.
     */
    @POST("user_collections")
    Observable<ResultFlag> updateCollection(@Header("Authorization") String authorization,
            @Query("url") String url);
}
