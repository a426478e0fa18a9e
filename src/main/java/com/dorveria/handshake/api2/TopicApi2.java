/*
 * Declares the topic, collection and notice-template endpoints as a Retrofit interface returning
 * RxJava 1 Observables. A collection is listed and created through the plural path
 * user_collections. A single one is read and deleted through the singular user_collection/{name},
 * using the name as key. Notice templates are created and removed through one path whose two query
 * values select the template, with POST or DELETE choosing the action. Every call sends the
 * Authorization header, and null query arguments are left out of the URL.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.EventApplication;
import com.dorveria.handshake.model4.EventInfo;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.RoomStatus2;
import com.dorveria.handshake.model4.TemplateTopicRequest;
import com.dorveria.handshake.model4.TopicCard;
import com.dorveria.handshake.model4.TopicDetail2;
import com.dorveria.handshake.model4.TopicGroup;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TopicApi2 {
    /**
     * name fills the path and must not be null; codeId may be null to drop code_id.
     */
    @GET("topic_groups/{name}")
    rx.Observable<List<TopicGroup>> getTopicGroups(
            @Header("Authorization") String auth,
            @Path("name") String name,
            @Query("code_id") String codeId
    );

    @GET("user_collections")
    rx.Observable<List<TopicCard>> getUserCollections(
            @Header("Authorization") String auth,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    @GET("user_collection/{name}")
    rx.Observable<OkFlag> getUserCollection(
            @Header("Authorization") String auth,
            @Path("name") String name
    );

    /**
     * The path segment is used exactly as written here and has to match the server's route
     * character for character.
     */
    @GET("special_topic_group_datail")
    rx.Observable<EventInfo> getSpecialTopicGroupDetail(
            @Header("Authorization") String auth,
            @Query("template_id") String templateId,
            @Query("name") String name
    );

    /**
     * Only this list call wraps its reply in Response, so the caller sees the status and headers
     * and gets non-2xx replies as values rather than errors.
     */
    @GET("later_topics")
    rx.Observable<Response<List<EventApplication>>> getLaterTopics(
            @Header("Authorization") String auth,
            @Query("la") String latitude,
            @Query("lo") String longitude);

    /**
     * The ids argument is sent under the query key form, not ids. With la, lo and source also set,
     * the URL reads ?form=...&la=...&lo=...&source=....
     */
    @GET("topics")
    rx.Observable<List<EventApplication>> getTopics(
            @Header("Authorization") String auth,
            @Query("form") String ids,
            @Query("la") String latitude,
            @Query("lo") String longitude,
            @Query("source") String source);

    @GET("topics/{id}")
    rx.Observable<TopicDetail2> getTopic(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("la") String latitude,
            @Query("lo") String longitude
    );

    @GET("topics/{id}/rooms")
    rx.Observable<List<RoomStatus2>> getTopicRooms(
            @Header("Authorization") String auth,
            @Path("id") String id,
            @Query("page") Integer page,
            @Query("per_page") Integer pageSize
    );

    /**
     * Creates a collection from a TemplateTopicRequest sent as the JSON body, on the plural path
     * that getUserCollections reads.
     */
    @POST("user_collections")
    rx.Observable<OkFlag> createUserCollection(
            @Header("Authorization") String auth,
            @Body TemplateTopicRequest body
    );

    /**
     * Removes a collection by the same name-keyed path that getUserCollection reads.
     */
    @DELETE("user_collection/{name}")
    rx.Observable<OkFlag> deleteUserCollection(
            @Header("Authorization") String auth,
            @Path("name") String name
    );

    /**
     * Create and delete share this path and both query keys, and only the HTTP method differs. No
     * body is sent, so templateId and name travel in the query string.
     */
    @POST("templates/notice")
    rx.Observable<OkFlag> createNoticeTemplate(
            @Header("Authorization") String auth,
            @Query("template_id") String templateId,
            @Query("name") String name
    );

    @DELETE("templates/notice")
    rx.Observable<OkFlag> deleteNoticeTemplate(
            @Header("Authorization") String auth,
            @Query("template_id") String templateId,
            @Query("name") String name
    );
}
