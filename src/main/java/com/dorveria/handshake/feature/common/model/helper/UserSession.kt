/*
 * Holds the signed-in user's OAuth token and account in memory, persists each as JSON in
 * PrefsStore and restores them through load. Every token change rewrites the Authorization request
 * header. Every account change posts NavArgs and refreshes the analytics identity, the push
 * profile, the uid and distinct-id headers and the analytics super properties. A user counts as
 * logged in only when both the token and the account are set. The wrappers near the end forward to
 * the same account and token getters and setters.
 */
package com.dorveria.handshake.feature.common.model.helper

import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.network.model2.OAuthToken
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.common.model.config.AuthConfig
import com.dorveria.handshake.common.model.bus.PrefsStore
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.util2.CurrentUserUtils
import com.dorveria.handshake.device.DeviceInfoHelper
import com.dorveria.handshake.navigation.args.NavArgs
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleArgs
import com.dorveria.handshake.net.api.RequestHeaders
import com.dorveria.handshake.notification.helper.AppNotificationHelper
import com.dorveria.handshake.tracking.PushIntentHandler
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper

object UserSession {

    private val gson = Gson()

    @JvmField
    val instance: UserSession = this

    var account: UserDetail? = null
        /**
         * The JVM getter is renamed to accountValue, leaving the name getAccount to the explicit
         * function below.
         */
        @JvmName("accountValue") get
        private set

    private var token: OAuthToken? = null

    @JvmStatic
    fun logout() {
        // The header is read before clearing, so the posted TitleArgs carries the old
        // authorization rather than the basic one.
        val authorization = this.getAuthorization()

        // Clearing through the setters persists the nulls and resets the Authorization header to
        // the basic value.
        this.setToken(null)
        this.setAccount(null)

        RxBus.post(TitleArgs(authorization))
    }

    @JvmStatic
    fun clearCollectUserId() {
        PrefsStore.putString("collect_list_user_id", null)
    }

    @JvmStatic
    fun getAuthToken(): String? {
        return this.token?.accessToken
    }

    fun load() {
        // The token loads first because the profile update in loadAccount reads isLoggedIn, which
        // needs the token.
        this.loadToken()
        this.loadAccount()
    }

    fun getAccount(): UserDetail? {
        return this.account
    }

    @JvmStatic
    fun getToken(): OAuthToken? {
        return this.token
    }

    fun getAuthorization(): String? {
        val authToken = this.getAuthToken()
        // A null or empty token falls back to the basic header; otherwise a token abc gives JWT
        // abc.
        return if (authToken.isNullOrEmpty()) AuthConfig.getBasicAuthHeader()
        else "JWT $authToken"
    }

    private fun updateAnalyticsProfile() {
        // login2 runs only when an account is loaded, while the push and notification profile
        // updates run in both cases.
        if (account != null) {
            SensorsAnalyticsHelper.getInstance().login2(account?.uid)
        }
        PushIntentHandler.updateRegistrationId()
        AppNotificationHelper.updateSaProfile()
        val account = this.account
        if (account != null) {
            SensorsAnalyticsHelper.getInstance().setProfile(
                "is_topic_displayable",
                account.isShowTopicActivity == true
            )
            SensorsAnalyticsHelper.getInstance().setProfile(
                "is_auto_play",
                PrefsStore.getBoolean("sr_auto_play_voice_enabled", true)
            )
        }
        // Uses the current user key when it is set and falls back to the device id otherwise.
        RequestHeaders.getInstance().putHeader(
            "uid",
            if (!TextUtils.isEmpty(CurrentUserUtils.getCurrentUserKey())) CurrentUserUtils.getCurrentUserKey()
            else DeviceInfoHelper.getDeviceId(ContextHolder.AppContextHolder.getApplicationContext())
        )
        RequestHeaders.getInstance().putHeader(
            "sa-distinct-id",
            SensorsAnalyticsHelper.getInstance().getDistinctId2()
        )
        SensorsAnalyticsHelper.getInstance().registerSuperProperties2(
            hashMapOf(
                "platform" to "App",
                "userID" to CurrentUserUtils.getCurrentUserKey(),
                "is_login" to isLoggedIn()
            )
        )
    }

    private fun updateAuthorizationHeader() {
        RequestHeaders.getInstance().putHeader("Authorization", this.getAuthorization())
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        return this.token != null && this.account != null
    }

    // Logged-out users always get true.
    @JvmStatic
    fun isHomeNewbie(): Boolean {
        return if (isLoggedIn()) this.account?.isHomeNewbie == true else true
    }

    // Logged-out users always get true.
    @JvmStatic
    fun isInNewbiePeriod(): Boolean {
        return if (isLoggedIn()) this.account?.isInNewbiePeriod == true else true
    }

    fun isAccountFlagOne(): Boolean = isHomeNewbie()

    fun isAccountFlagTwo(): Boolean = isInNewbiePeriod()

    private fun loadAccount() {
        // A missing or unparsable stored value leaves account null; Gson returns null both for
        // null input and for the stored text null.
        this.account = try {
            this.gson.fromJson(
                PrefsStore.getString("account"),
                object : TypeToken<UserDetail>() {}.type
            )
        } catch (ignore: JsonSyntaxException) {
            null
        }
        this.updateAnalyticsProfile()
    }

    private fun loadToken() {
        this.token = try {
            this.gson.fromJson(
                PrefsStore.getString("token"),
                object : TypeToken<OAuthToken>() {}.type
            )
        } catch (ignore: JsonSyntaxException) {
            null
        }
        this.updateAuthorizationHeader()
    }

    @JvmStatic
    fun isCurrentAccount(userId: String?): Boolean {
        // A null or empty id never matches, even if the account's uid is also empty.
        return if (userId.isNullOrEmpty()) false
        else userId == this.account?.uid
    }

    @JvmStatic
    fun requireLogin(titleBundle: String? = null, bundle: Bundle? = null): Boolean {
        val isLoggedIn = UserSession.isLoggedIn()
        if (!isLoggedIn) {
            // Only the logged-out case posts TitleBundleArgs; the return value tells callers
            // whether to continue.
            RxBus.post(TitleBundleArgs(titleBundle, bundle))
        }
        return isLoggedIn
    }

    @JvmStatic
    fun setToken(token: OAuthToken?) {
        this.token = token
        // A null token is stored as the JSON text null, which loadToken reads back as null.
        PrefsStore.putString("token", this.gson.toJson(this.token))
        this.updateAuthorizationHeader()
    }

    @JvmStatic
    fun setAccount(account: UserDetail?) {
        this.account = account
        PrefsStore.putString("account", this.gson.toJson(this.account))
        if (this.account != null) {
            // A null account leaves the stored collect id untouched; clearCollectUserId removes
            // it.
            PrefsStore.putString("collect_list_user_id", this.account?.uid)
        }
        // Every call posts NavArgs, whether the account is being set or cleared.
        RxBus.post(NavArgs())
        this.updateAnalyticsProfile()
    }

    // Other names callers use for the account store above.
    fun checkLogin(loginSource: String?): Boolean = requireLogin(loginSource)

    fun currentUser(): UserDetail? = getAccount()

    fun getCurrentUser(): UserDetail? = getAccount()

    fun getUser(): UserDetail? = getAccount()

    fun getJwtToken(): String? = getAuthToken()

    @JvmStatic
    fun getInstance(): UserSession = this

    fun updateUser(account: UserDetail?) = setAccount(account)

    fun updateUserInfo(account: UserDetail?) = setAccount(account)

    @JvmStatic
    fun saveTokenDetail(token: OAuthToken?) = setToken(token)

    @JvmStatic
    fun saveUserInfo(account: UserDetail?) = setAccount(account)

    object CurrentUserHolder {
        fun get(): UserDetail? = getAccount()

        fun currentUser(): UserDetail? = getAccount()
    }
}
