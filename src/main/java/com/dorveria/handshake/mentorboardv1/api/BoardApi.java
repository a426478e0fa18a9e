/*
 * Retrofit declarations that read boards; three calls share boards/{key} and differ only in the
 * item type Gson parses the list into.
 */
package com.dorveria.handshake.mentorboardv1.api;

import com.dorveria.handshake.mentorboard.model.BoardResponse;
import com.dorveria.handshake.mentorboard.model.HotCity;
import com.dorveria.handshake.mentorboardv1.model.ApiResponse;
import com.dorveria.handshake.mentorboardv1.model.CopywritingConfig;

import com.dorveria.handshake.model5.RecommendTopic;
import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BoardApi {

    /**
     * The caller's key picks the board, so it has to match the item type asked for; a null key
     * makes Retrofit throw.
     */
    @GET("boards/{key}")
    Observable<ApiResponse<CopywritingConfig>> getConfigs(@Path("key") String key);

    @GET("boards/{key}")
    Observable<ApiResponse<HotCity>> getConfig(
            @Path("key") String key);

    @GET("boards")
    Observable<BoardResponse> getBoard();

    @GET("boards/{key}")
    Observable<ApiResponse<RecommendTopic>> getTopicGroups(@Path("key") String key);
}
