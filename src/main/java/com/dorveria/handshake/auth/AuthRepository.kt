/*
 * Wraps account endpoints for sign-in and profile setup in RxJava 1 Observables, each subscribed
 * on the io scheduler so callers pick their own observeOn thread. Calls go through one of two HTTP
 * clients. ApiClient with AccountService handles token, WeChat bind/unbind and SMS calls.
 * RetrofitClient with AccountApi reads and updates the account. The token emitted by
 * retrieveTokenDetail can be handed to fetchFlashtalkWithToken, which turns it into a JWT
 * Authorization header.
 */
package com.dorveria.handshake.auth

import com.dorveria.handshake.network3.ApiClient
import com.dorveria.handshake.network.model2.AuthApproachRequest
import com.dorveria.handshake.network.model2.BindResult
import com.dorveria.handshake.network.model2.EmptyResponse
import com.dorveria.handshake.network.model2.LoginRequest
import com.dorveria.handshake.network.model2.MobileTokenRequest
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.network.model2.OkResult
import com.dorveria.handshake.network.service.AccountService
import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.common.util2.AppUtils
import com.dorveria.handshake.net.api.RequestHeaders
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.model4.UserSettings as UpdateUserInfo
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.auth.model.WeixinTokenResponse
import com.dorveria.third.sensorsanalytics.SensorsAnalytics
import retrofit2.Response
import rx.Observable
import rx.schedulers.Schedulers

object AuthRepository {
    /**
     * Built fresh on each read. The shared auth headers are copied into a new LinkedHashMap, so
     * adding the analytics anonymous id leaves RequestHeaders' map unchanged. Order is kept, and
     * the id goes last unless that key was already present.
     */
    val authHeaders: Map<String, String>
        get() {
            val headers: MutableMap<String, String> = LinkedHashMap(RequestHeaders.getInstance().authHeaders)

            // sensors data
            headers["sa-anonymous_id"] = SensorsAnalytics.getInstance().anonymousId2
            return headers
        }

    /**
     * Requests the whole Retrofit Response rather than just the body, because TokenDetailMapper
     * needs the status and the is_new_user header.
     */
    private fun retrieveTokenDetailWithResponse(authentication: LoginRequest): Observable<Response<OAuthToken>> {
        return ApiClient.getInstance()
                .withHeaders(authHeaders)
                .create(AccountService::class.java)
                .requestJwtResponse(null, authentication)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Emits one Pair of token body and new-user flag on a 2xx reply; any other status surfaces as
     * an HttpException error.
     */
    fun retrieveTokenDetail(authentication: LoginRequest): Observable<Pair<OAuthToken?, Boolean>> {
        return retrieveTokenDetailWithResponse(authentication).flatMap(TokenDetailMapper)
    }

    /**
     * The authHeaders parameter shadows the object's authHeaders property, so only the caller's
     * headers are sent. The WeChat token becomes a password-grant LoginRequest, and the bind
     * result is paired with the token's unionid.
     */
    fun loginWithWeixinToken(
            authHeaders: HashMap<String, String>?,
            weixinAccessToken: WeixinTokenResponse
    ): Observable<Pair<BindResult?, String?>> {

        return ApiClient.getInstance()
                .withHeaders(authHeaders)
                .create(AccountService::class.java)
                .bindWeixin(null, buildAuthentication(weixinAccessToken))
                .map { bindResult: BindResult? -> Pair(bindResult, weixinAccessToken.unionid) }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Uses RetrofitClient and AccountApi rather than ApiClient, with headers supplied entirely by
     * the caller.
     */
    fun fetchFlashtalkInfo(authHeaders: HashMap<String, String>?): Observable<UserDetail> {
        return RetrofitClient.getInstance()
                .createClientWithHeaders(authHeaders)
                .create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
    }

    fun fetchFlashtalkWithToken(tokenDetail: OAuthToken): Observable<UserDetail> {
        // Example: an accessToken of abc gives the header value JWT abc; no other headers are
        // added here.
        val headers = HashMap<String, String?>()
        headers["Authorization"] = String.format("%s %s", "JWT", tokenDetail.accessToken)
        return RetrofitClient.getInstance()
                .createClientWithHeaders(headers)
                .create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
    }

    fun newMobileVerificationRequest(
            mobileNumber: String?, captchaToken: String?
    ): MobileTokenRequest {
        val createMobileVerification = MobileTokenRequest()
        createMobileVerification.mobile = mobileNumber
        createMobileVerification.token = captchaToken
        return createMobileVerification
    }

    fun createMobileVerification(
            authHeaders: HashMap<String, String>?,
            createMobileVerification: MobileTokenRequest
    ): Observable<OkResult> {
        return ApiClient.getInstance()
                .withHeaders(authHeaders)
                .create(AccountService::class.java)
                .requestMobileVerification(null, createMobileVerification)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Builds exactly the same request as fetchFlashtalkWithToken.
     */
    fun fetchFlashtalkWithToken2(tokenDetail: OAuthToken): Observable<UserDetail> {
        val headers = HashMap<String, String?>()
        headers["Authorization"] = String.format("%s %s", "JWT", tokenDetail.accessToken)
        return RetrofitClient.getInstance()
                .createClientWithHeaders(headers)
                .create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
    }

    /**
     * UpdateUserInfo is the import alias for model4.UserSettings, not the profile package's
     * UserSettings class.
     */
    fun updateUserInfo(headers: HashMap<String, String>?, updateUserInfo: UpdateUserInfo): Observable<UserDetail> {
        return RetrofitClient.getInstance()
                .createClientWithHeaders(headers)
                .create(AccountApi::class.java)
                .updateAccount(null, updateUserInfo)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Sends an unbind request through AccountService.unbindWeixin; the auth approach is
     * weixin_app_gp on a GP build and left null otherwise.
     */
    fun fetchWeixinAuth(authHeaders: HashMap<String, String>?): Observable<EmptyResponse> {
        val accountService = ApiClient.getInstance()
                .withHeaders(authHeaders)
                .create(AccountService::class.java)
        val unbindWeixinRequest = AuthApproachRequest()
        unbindWeixinRequest.authApproach = if (AppUtils.isGpVersion()) "weixin_app_gp" else null
        return accountService.unbindWeixin(null, unbindWeixinRequest)
                .subscribeOn(Schedulers.io())
    }

    /**
     * Maps WeChat credentials onto the password grant, with openid as the username and the WeChat
     * access token as the password.
     */
    private fun buildAuthentication(weixinAccessToken: WeixinTokenResponse): LoginRequest {
        val authentication = LoginRequest()
        authentication.authApproach = if (AppUtils.isGpVersion()) "weixin_app_gp" else "weixin_app"
        authentication.grantType = "password"
        authentication.username = weixinAccessToken.openid
        authentication.password = weixinAccessToken.accessToken
        return authentication
    }
}
