/*
 * Prepares networking. init reads an optional handshake.server system property, applies the
 * production auth value, loads the user session and request headers, and then configureServices
 * wires every API client. Twenty-one clients receive one shared Retrofit, which gains a
 * URL-rewriting interceptor when the property is set, and twenty-two get fixed production base
 * URLs. serverUrl, also exposed to Java as a static method, is the single rewrite rule used both
 * by that interceptor and for the oauth client's base URL, so the two paths always agree.
 */
package com.dorveria.handshake.net.api

import android.content.Context
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.feature.common.model.helper.UserSession
import okhttp3.OkHttpClient
import com.dorveria.handshake.net.api.RetrofitHolder as MentorAPIRetrofitHelper

object NetworkInitializer {

    /** The stand-in server (stubs/server) as http://host:port from -Dhandshake.server; absent, URLs stay as written. */
    private var server: String? = null

    /** [url] with the stand-in's scheme and host in place of its own while the setting is given. */
    @JvmStatic
    fun serverUrl(url: String): String = server?.let { url.replaceFirst(Regex("^[a-z]+://[^/]+"), it) } ?: url

    fun init(context: Context) {
        // System.getProperty returns null when the property is unset, which leaves serverUrl
        // returning its input unchanged. It must be read before configureServices, which branches
        // on it.
        server = System.getProperty("handshake.server")
        // This is the same string EnvironmentSwitcher.applyEnvironment treats as production.
        AuthConfig.setAuthValue("apis-fd")
        UserSession.load()
        RequestHeaders.getInstance().initHeaders(context)
        // Runs last, after the session and headers are loaded. Unlike applyEnvironment, it writes
        // no preferences.
        configureServices()
    }

    private fun configureServices() {
        // Every client configured below except feature.oauth.RetrofitClient receives this one
        // instance, and each then gets its own base URL; with the setting, its requests go to the stand-in.
        val sharedRetrofit = MentorAPIRetrofitHelper.getInstance().retrofit.let { retrofit ->
            if (server == null) retrofit else retrofit.newBuilder().client((retrofit.callFactory() as OkHttpClient).newBuilder()
                .addInterceptor { it.proceed(it.request().newBuilder().url(serverUrl(it.request().url().toString())).build()) }.build()).build()
        }

        // Each client gets the shared Retrofit here, before its base URL is set further down; the
        // oauth client is not in this list.
        com.dorveria.handshake.mentorauthv1.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.mentorauthv2.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.boards.BoardsClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.mentorv1.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.mentorv2.RetrofitManager.getInstance().setRetrofit(sharedRetrofit)

        // meet
        com.dorveria.handshake.meetv1.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.meetv2.ApiClient.getInstance().setRetrofit(sharedRetrofit)

        com.dorveria.handshake.bank.RetrofitHolder.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.bei.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.notice.NoticeClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.payment.PaymentApiClient.getInstance().setRetrofit(sharedRetrofit)

        // mentor api
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.friends.RetrofitManager.getInstance().setRetrofit(sharedRetrofit)

        com.dorveria.handshake.purifier.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.flashbusv1.ApiClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.flashbusv2.RetrofitManager.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.wallet.WalletClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.gift.GiftClient.getInstance().setRetrofit(sharedRetrofit)
        com.dorveria.handshake.flashdate.ApiClient.getInstance().setRetrofit(sharedRetrofit)

        com.dorveria.handshake.flashfeed.RetrofitManager.getInstance().setRetrofit(sharedRetrofit)

        // production base URLs
        com.dorveria.handshake.feature.oauth.RetrofitClient.getInstance().setBaseUrl(serverUrl("https://apis-ff.corp.example/flash-auth/"))
        // Only the oauth line just above goes through serverUrl as its URL is set; the rest are
        // set as written. Taken together, these base URLs equal what applyEnvironment assigns for
        // apis-fd.
        com.dorveria.handshake.mentorauthv1.ApiClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-auth/v1/")
        com.dorveria.handshake.mentorauthv2.ApiClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-auth/v2/")
        com.dorveria.handshake.boards.BoardsClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-board/v1/")
        com.dorveria.handshake.mentorv1.ApiClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-auth/v1/")
        com.dorveria.handshake.mentorv2.RetrofitManager.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-auth/v2/")

        // meet
        com.dorveria.handshake.meetv1.ApiClient.getInstance().setBaseUrl("https://apis-falcon-meet.corp.example/v1/")
        // meetv1 gets the meet service's v1 path and meetv2 its v2 path, the same pairing
        // applyEnvironment makes.
        com.dorveria.handshake.meetv2.ApiClient.getInstance().setBaseUrl("https://apis-falcon-meet.corp.example/v2/")

        com.dorveria.handshake.bank.RetrofitHolder.getInstance().setBaseUrl("https://apis-falcon-bank.corp.example/v1/")
        com.dorveria.handshake.bei.ApiClient.getInstance().setBaseUrl("https://apis-falcon-bei.corp.example/v1/")
        com.dorveria.handshake.notice.NoticeClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-horn/v1/")
        com.dorveria.handshake.payment.PaymentApiClient.getInstance().setBaseUrl("https://apis.corp.example/apis/open/")

        // mentor api
        com.dorveria.handshake.flashtalkv2.RetrofitClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-whisper/v2/")
        com.dorveria.handshake.flashtalkv3.RetrofitClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-whisper/v3/")
        // The friends' topics are topics of the flash-whisper v2 service, as network4's are.
        com.dorveria.handshake.friends.RetrofitManager.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-whisper/v2/")
        com.dorveria.handshake.purifier.ApiClient.getInstance().setBaseUrl("https://apis-ff.corp.example/labs-purifier-api/prod/v1/app/PURIFIER_APP_ID/")
        com.dorveria.handshake.flashbusv1.ApiClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-bus/v1/")
        com.dorveria.handshake.flashbusv2.RetrofitManager.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-bus/v2/")
        com.dorveria.handshake.wallet.WalletClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-coin-android/v1/")
        com.dorveria.handshake.gift.GiftClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-gift/v1/")
        com.dorveria.handshake.flashdate.ApiClient.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-date/v1/")

        // The feed client is the twenty-second and last to receive a base URL.
        com.dorveria.handshake.flashfeed.RetrofitManager.getInstance().setBaseUrl("https://apis-ff.corp.example/flash-feed/v1/")
    }
}
