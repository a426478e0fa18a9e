/*
 * Declares Retrofit endpoints for applications, each returning an RxJava 1 Observable that makes
 * the HTTP call when subscribed. Every method takes the raw Authorization header value as its
 * first argument. Retrofit leaves out a header or query parameter whose argument is null, so
 * optional paging and filter arguments can be passed as null. Paths have no leading slash, so they
 * resolve against the base URL of whichever Retrofit instance creates the interface. Methods whose
 * type is wrapped in Response give the status code and headers along with the decoded body.
 */
package com.dorveria.handshake.api2;

import com.dorveria.handshake.model4.CancelRequest;
import com.dorveria.handshake.model4.ChannelAuthInfo;
import com.dorveria.handshake.model4.ChatDistribution;
import com.dorveria.handshake.model4.ChatInvite;
import com.dorveria.handshake.model4.ChatRoomDetail;
import com.dorveria.handshake.model4.ChatSession2;
import com.dorveria.handshake.model4.ChangeFlag;
import com.dorveria.handshake.model4.IdsRequest;
import com.dorveria.handshake.model4.OkFlag;
import com.dorveria.handshake.model4.PartyMembers;
import com.dorveria.handshake.model4.RoomSessionInfo;
import com.dorveria.handshake.model4.TopicJoinRequest;

import java.util.List;

import rx.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApplicationApi {
    /**
     * Posts the TopicJoinRequest as the request body, with source as a query parameter. The
     * Response wrapper lets callers read the status code of the call, not only the decoded
     * ChatSession2.
     */
    @POST("applications")
    Observable<Response<ChatSession2>> createApplication(@Header("Authorization") String authorization,
                                                  @Query("source") String source,
                                                  @Body TopicJoinRequest data);

    /**
     * Sends a ChangeFlag body with PUT and decodes the reply as ChatInvite.
     */
    @PUT("application/{id}/avatar")
    Observable<ChatInvite> updateApplicationChat(@Header("Authorization") String authorization, @Path("id") String id,
                                            @Body ChangeFlag data);

    @HTTP(method = "DELETE", path = "applications", hasBody = true)
    Observable<OkFlag> deleteApplications(@Header("Authorization") String authorization, @Body IdsRequest data);

    /**
     * Accepts both page/per_page and offset/limit, and any argument left null is dropped from the
     * query string.
     */
    @GET("applications/self/ended")
    Observable<List<RoomSessionInfo>> getEndedApplications(@Header("Authorization") String authorization,
                                                    @Query("page") Integer page, @Query("per_page") Integer perPage,
                                                    @Query("offset") Integer offset, @Query("limit") Integer limit);

    /**
     * Shares its name with the method above but calls applications/self with a status filter. Java
     * tells the two overloads apart by argument count, five against four.
     */
    @GET("applications/self")
    Observable<List<RoomSessionInfo>> getEndedApplications(@Header("Authorization") String authorization,
                                                    @Query("status") String status, @Query("page") Integer page,
                                                    @Query("per_page") Integer perPage);

    /**
     * Per-application actions use the singular application/{id} prefix. Only getApplication and
     * getApplicationWrapped use applications/{id}.
     */
    @POST("application/{id}/quit")
    Observable<OkFlag> quitApplication(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Calls the same path as the status overload of getEndedApplications, but pages by offset and
     * limit instead of page and per_page.
     */
    @GET("applications/self")
    Observable<List<RoomSessionInfo>> getSelfApplications(@Header("Authorization") String authorization,
                                                   @Query("status") String status, @Query("offset") Integer offset,
                                                   @Query("limit") Integer limit);

    /**
     * Sends filter and status as query values, and each is omitted when null.
     */
    @GET("applications")
    Observable<List<RoomSessionInfo>> getFilteredApplications(@Header("Authorization") String authorization,
                                                       @Query("filter") String filter, @Query("status") String status);

    @POST("application/{id}/sign")
    Observable<OkFlag> signApplication(@Header("Authorization") String authorization, @Path("id") String id);

    /**
     * Same path as updateApplicationChat. GET reads the value and PUT changes it.
     */
    @GET("application/{id}/avatar")
    Observable<ChatInvite> getApplicationChat(@Header("Authorization") String authorization,
                                         @Path("id") String id);

    /**
     * Issues the same GET as getApplicationWrapped below. This one yields only the decoded
     * ChatRoomDetail, while the wrapped one keeps the Response for status and headers.
     */
    @GET("applications/{id}")
    Observable<ChatRoomDetail> getApplication(@Header("Authorization") String authorization, @Path("id") String id);

    @GET("applications/{id}")
    Observable<Response<ChatRoomDetail>> getApplicationWrapped(@Header("Authorization") String authorization,
                                                        @Path("id") String id);

    /**
     * Carries the reason in a CancelRequest body, unlike quit and sign, which send no body.
     */
    @POST("application/{id}/cancel")
    Observable<OkFlag> cancelApplication(@Header("Authorization") String authorization, @Path("id") String id,
                                  @Body CancelRequest reason);

    /**
     * POST with no body whose reply decodes as ChatDistribution rather than OkFlag.
     */
    @POST("application/{id}/late_joined")
    Observable<ChatDistribution> markLateJoined(@Header("Authorization") String authorization, @Path("id") String id);

    @GET("application/{id}/members")
    Observable<PartyMembers> getApplicationMembers(@Header("Authorization") String authorization,
                                            @Path("id") String id);

    /**
     * Fetches a per-application conference record, decoded as ChannelAuthInfo.
     */
    @GET("application/{id}/agora_conference")
    Observable<ChannelAuthInfo> getAgoraConference(@Header("Authorization") String authorization,
                                            @Path("id") String id);
}
