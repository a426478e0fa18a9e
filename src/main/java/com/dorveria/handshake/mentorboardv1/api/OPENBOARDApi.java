/*
 * Retrofit declarations for the open boards: the same boards path parsed into three item types,
 * plus two named boards.
 */
package com.dorveria.handshake.mentorboardv1.api;

import com.dorveria.handshake.boards.model.Board;
import com.dorveria.handshake.boards.model.CaptainBoard;
import com.dorveria.handshake.boards.model.KeywordSuggestion;
import com.dorveria.handshake.mentorboardv1.model.ApiResponse;
import com.dorveria.handshake.mentorboardv1.model.BoardEntry;
import com.dorveria.handshake.mentorboardv1.model.BoardItem2;
import com.dorveria.handshake.network.model.BoardModel;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.GET;

public interface OPENBOARDApi {

    /**
     * Same request as getOpenBoard and getBoards; only the Gson item type differs.
     */
    @GET("boards")
    Observable<ApiResponse<BoardItem2>> getOpenBoards();

    @GET("boards")
    Observable<ApiResponse<BoardEntry>> getOpenBoard();

    @GET("boards")
    Observable<ApiResponse<BoardModel>> getBoards();

    @GET("boards/app_top_searches")
    Observable<Board<KeywordSuggestion>> getTopSearches();

    /**
     * Because it is wrapped in Response, a non-2xx reply arrives as an item with its status code
     * rather than as an error, unlike getCaptainBoard.
     */
    @GET("boards/app_flash_captain")
    Observable<Response<CaptainBoard>> getFlashCaptain();

    @GET("boards/app_flash_captain")
    Observable<CaptainBoard> getCaptainBoard();
}
