/*
 * Retrofit service of GET calls on paths under boards/, each wrapped in an RxJava 1 Observable, so
 * nothing is sent until something subscribes. Most replies share the Board envelope of key, name
 * and a values list whose element type is fixed per method; getFlashCaptain alone uses
 * CaptainBoard. An implementation can be made with BoardsClient.createService.
 */
package com.dorveria.handshake.boards.api;

import com.dorveria.handshake.boards.model.AppAbout;
import com.dorveria.handshake.boards.model.Advertisement;
import com.dorveria.handshake.boards.model.Board;
import com.dorveria.handshake.boards.model.CaptainBoard;
import com.dorveria.handshake.boards.model.CupidConfig;
import com.dorveria.handshake.boards.model.FeatureConfig;
import com.dorveria.handshake.boards.model.KeywordSuggestion;
import com.dorveria.handshake.boards.model.MessageLimit;
import com.dorveria.handshake.boards.model.TabConfig;
import com.dorveria.handshake.boards.model.TopMedia;
import com.dorveria.handshake.boards.model.UserProfile;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BoardApi {

    @GET("boards/app_open_ad")
    Observable<Board<Advertisement>> getOpenAd();

    /**
     * The key fills the path segment, so any board can be fetched by name, but the reply is always
     * parsed with AppAbout as the element type.
     */
    @GET("boards/{key}")
    Observable<Board<AppAbout>> getBoard(@Path("key") String key);

    @GET("boards/app_system_default_avatar")
    Observable<Board<UserProfile>> getSystemDefaultAvatar();

    @GET("boards/crowd_settings")
    Observable<Board<MessageLimit>> getCrowdSettings();

    @GET("boards/app_top_searches")
    Observable<Board<KeywordSuggestion>> getTopSearches();

    @GET("boards/app_main_tab_style")
    Observable<Board<TabConfig>> getMainTabStyle();

    @GET("boards/app_cupid_config")
    Observable<Board<CupidConfig>> getCupidConfig();

    /**
     * Returns CaptainBoard rather than Board, so its list is read through getCaptains instead of
     * getValues.
     */
    @GET("boards/app_flash_captain")
    Observable<CaptainBoard> getFlashCaptain();

    /**
     * Same element type as getOpenAd, only the board path differs.
     */
    @GET("boards/app_newbie_ad")
    Observable<Board<Advertisement>> getNewbieAd();

    @GET("boards/app_love_pool_top")
    Observable<Board<TopMedia>> getLovePoolTop();

    /**
     * Element type is FeatureConfig; its fields decide what the values list holds.
     */
    @GET("boards/app_online_config")
    Observable<Board<FeatureConfig>> getOnlineConfig();

}
