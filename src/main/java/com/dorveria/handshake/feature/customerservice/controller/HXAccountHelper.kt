/*
 * Keeps the app's chat account signed in to the Hyphenate chat client (EMClient) in step with the
 * app's own user session. A single object observes the lifecycle of whichever GKActivity created
 * it last, holding it weakly; on create it starts a login and subscribes to RxBus events whose
 * subscriptions live on that activity. Login runs loginIfSignedIn, then loginSelfAccount, which
 * fetches credentials when the stored ones are unusable, then loginChatWithPolicy, which decides
 * whether to log out first, with EMClient callbacks wrapped as Rx Observables. The kickedOffline
 * flag, set by the connection listener and cleared on a successful login, carries state between
 * those steps.
 */
package com.dorveria.handshake.feature.customerservice.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.hyphenate.EMCallBack
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMError
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import com.dorveria.handshake.account.selfhx.SelfHXAccountHelper
import com.dorveria.handshake.auth.model.LoginCredentials
import com.dorveria.handshake.chat.service.ServiceChatHelper
import com.dorveria.handshake.chat.service.ServiceChatLauncher
import com.dorveria.handshake.chat.service.ServiceChatUtils
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.ErrorMessages
import com.dorveria.handshake.feature.maskedball.model.chat.ImAccountRequests
import com.dorveria.handshake.navigation.args.TitleArgs
import com.dorveria.handshake.navigation.args.TitleBundleFlagArgs
import java.lang.ref.WeakReference
import rx.Observable
import rx.Subscriber
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1

object HXAccountHelper : LifecycleObserver, EMConnectionListener {

    private var activityRef: WeakReference<GKActivity>? = null
    /**
     * Set when the connection drops because the account logged in on another device, with other
     * disconnect codes leaving it unchanged; it is reset only by a successful login and read by
     * loginChatWithPolicy to force a fresh login for the same user.
     */
    private var kickedOffline = false

    private val hostActivity: GKActivity?
        get() = if (activityRef != null) activityRef!!.get() else null

    init {
        // Runs once, when the object is first used, so the connection listener is registered a
        // single time; nothing here removes it.
        EMClient.getInstance().addConnectionListener(this)
    }

    /***************************************************** Lifecycle Methods */

    private fun bindActivity(activity: GKActivity?) {
        activityRef = WeakReference(activity)
        // Passes true, so each activity creation logs the chat client out before logging back in,
        // provided the user is signed in.
        loginHxAccount(true)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        DebugLog.debug("HXAccountHelper", "onCreate")
        // A non-GKActivity owner binds a null reference, and the login and subscriptions are then
        // skipped because hostActivity is null.
        bindActivity(owner as? GKActivity)
        // Runs after bindActivity because the subscriptions are attached to the newly bound
        // activity.
        subscribeEvents()
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        DebugLog.debug("HXAccountHelper", "onDestroy")
        // Another activity bound since this one was created stays bound.
        val host = hostActivity
        if (host != null && host.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            return
        }
        if (activityRef != null) {
            activityRef!!.clear()
        }
        activityRef = null
    }

    override fun onConnected() {

    }

    override fun onDisconnected(error: Int) {
        if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
            kickedOffline = true
        }
    }

    /**
     * 订阅事件
     */
    private fun subscribeEvents() {
        // Each subscription is tied to the host's lifecycle through bindLifecycle and errors go to
        // IgnoreThrowableAction; the re-login and account events start a login preceded by a
        // logout, and the logout event clears the stored account and then logs out of the chat
        // client.
        hostActivity?.run {
            addSubscription(
                    bindLifecycle(RxBus.observe(ServiceChatLauncher::class.java))
                            .subscribe(ContactEventSubscriber(), IgnoreThrowableAction()))
            addSubscription(
                    bindLifecycle(RxBus.observe(TitleBundleFlagArgs::class.java))
                            .subscribe(ReloginEventSubscriber(), IgnoreThrowableAction()))
            addSubscription(
                    bindLifecycle(RxBus.observe(TitleArgs::class.java))
                            .subscribe(LogoutEventSubscriber(), IgnoreThrowableAction()))
            addSubscription(
                    bindLifecycle(RxBus.observe(ServiceChatUtils::class.java))
                            .subscribe(AccountEventSubscriber(), IgnoreThrowableAction()))
        }
    }

    /**
     * 尝试使用当前用户自己的环信用户登录。
     *
     *
     * 若拿到的环信账号信息无效，则先调拉取接口，再登录。
     */
    private fun loginSelfAccount(manualLogout: Boolean): Observable<Boolean> {
        val hxAccount = SelfHXAccountHelper.getAccount()
        // A null credentials object or an empty username or password counts as unusable, so the
        // account is fetched through ImAccountRequests; otherwise the stored one is used without a
        // request.
        return (if (isCredentialsInvalid(hxAccount)) {
            ImAccountRequests.fetchImAccount()
        } else {
            Observable.just(hxAccount)
        }).flatMap(CredentialLoginFunc(manualLogout))
    }

    /**
     * 登出环信账号
     */
    private fun logoutHxAccount() {
        // Nothing runs when no activity is bound, since the subscription needs a host to own it.
        hostActivity?.run {
            addSubscription(
                    bindLifecycle(logoutChat())
                            .doOnCompleted(LogoutSuccessAction)
                            .subscribe(LogoutResultAction, IgnoreThrowableAction()))
        }
    }

    /**
     * 登出环信当前用户，不管当前是否已经登录
     */
    private fun logoutChat(): Observable<Boolean> {
        // The Observable does nothing until subscribed, and each subscription calls
        // EMClient.logout anew.
        return Observable.unsafeCreate(LogoutChatOnSubscribe())
    }

    private fun isCredentialsInvalid(credentials: LoginCredentials?): Boolean {
        return credentials == null || credentials.getUsername().isNullOrEmpty() || credentials.getPassword().isNullOrEmpty()
    }

    /**
     * 只有登录了才会尝试使用当前用户自己的环信用户登录
     */
    fun loginIfSignedIn(manualLogout: Boolean = false): Observable<Boolean> {
        // When the user is not signed in it emits false without touching the chat client.
        return if (UserSession.isLoggedIn()) {
            loginSelfAccount(manualLogout)
        } else {
            Observable.just(false)
        }
    }

    // Other names callers use for loginIfSignedIn.
    fun loginHxAccountFor(): Observable<Boolean> = loginIfSignedIn()

    fun login(): Observable<Boolean> = loginIfSignedIn()

    val INSTANCE: HXAccountHelper get() = this

    /**
     * 登录环信当前用户，不管当前是否已经登录
     */
    private fun loginChat(username: String, password: String): Observable<Boolean> {
        return Observable.unsafeCreate(LoginChatOnSubscribe(username, password))
    }


    /**
     * 尝试使用环信账号登录：
     *
     * - 手动登出时，先登出当前的环信账号，再登录；
     * - 若当前没有登录，则登录；
     * - 当前已登录同一账号：未被踢时不做处理，被踢时先登出再重新登录；
     * - 当前已登录不同账号：先登出当前的环信账号，再登录新账号。
     */
    private fun loginChatWithPolicy(username: String, password: String, manualLogout: Boolean): Observable<Boolean> {
        // The logout's Boolean result is not checked: the chained login runs whether logout
        // emitted true or false, and only a logout error stops it. Example: not manual, client
        // logged in as "a", username "b" gives logout then login as "b"; same username with
        // kickedOffline false gives true with no chat call.
        return if (manualLogout) {
            return logoutChat().flatMap(LogoutThenLoginFunc(username, password))
        } else {
            if (EMClient.getInstance().isLoggedInBefore) {
                if (EMClient.getInstance().currentUser == username) {
                    if (kickedOffline) {
                        logoutChat().flatMap(ForceLoginFunc(username, password))
                    } else {
                        Observable.just(true)
                    }
                } else {
                    logoutChat().flatMap(SwitchAccountFunc(username, password))
                }
            } else {
                loginChat(username, password)
            }
        }
    }

    /**
     * 登录环信当前用户
     */
    private fun loginHxAccount(manualLogout: Boolean) {
        hostActivity?.run {
            addSubscription(
                    bindLifecycle(loginIfSignedIn(manualLogout))
                            .doOnCompleted(LoginSuccessAction)
                            .subscribe(LoginResultAction, IgnoreThrowableAction()))
        }
    }

    /****************************************************** Rx Sub/Action */

    internal class ContactEventSubscriber : SafeAction<ServiceChatLauncher>() {

        override fun handle(contactCustomerServiceEvent: ServiceChatLauncher) {
        }
    }

    class ReloginEventSubscriber : SafeAction<TitleBundleFlagArgs>() {

        override fun handle(event: TitleBundleFlagArgs) {
            loginHxAccount(true)
        }
    }

    class LogoutEventSubscriber : SafeAction<TitleArgs>() {

        override fun handle(event: TitleArgs) {
            SelfHXAccountHelper.clearAccount()
            logoutHxAccount()
        }
    }

    class AccountEventSubscriber : SafeAction<ServiceChatUtils>() {

        override fun handle(event: ServiceChatUtils) {
            loginHxAccount(true)
        }
    }

    private class CredentialLoginFunc(private val manualLogout: Boolean) : Func1<LoginCredentials?, Observable<Boolean>> {
        override fun call(credentials: LoginCredentials?): Observable<Boolean> {
            // The assertions throw when credentials or either field is null; inside flatMap that
            // reaches subscribers as an error rather than a crash.
            return loginChatWithPolicy(credentials!!.getUsername()!!, credentials.getPassword()!!, manualLogout)
        }
    }

    private class LoginChatOnSubscribe constructor(
            private val username: String,
            private val password: String
    ) : Observable.OnSubscribe<Boolean> {

        override fun call(subscriber: Subscriber<in Boolean>) {
            // On success the flag is cleared before emitting, then true and completion are
            // delivered, and only after that a ServiceChatHelper event is posted on RxBus.
            EMClient.getInstance().login(username, password, object : EMCallBack {
                override fun onSuccess() {
                    DebugLog.debug("HXAccountHelper", "loginChat onSuccess: username = $username")
                    kickedOffline = false
                    subscriber.onNext(true)
                    subscriber.onCompleted()
                    RxBus.post(ServiceChatHelper())
                }

                override fun onError(error: Int, errorMsg: String?) {
                    DebugLog.debug("HXAccountHelper", "loginChat onError: error = $error, errorMsg = $errorMsg")
                    // The numeric code is wrapped in a HyphenateException with a message from
                    // ErrorMessages.describeError, so subscribers see onError rather than a false
                    // value.
                    subscriber.onError(HyphenateException(error, ErrorMessages.describeError(error, errorMsg)))
                }

                override fun onProgress(progress: Int, status: String?) {
                    DebugLog.debug("HXAccountHelper", "loginChat onProgress: progress = $progress, status = $status")
                }
            })
        }
    }

    private object LoginSuccessAction : Action0 {
        override fun call() {
            DebugLog.debug("HXAccountHelper", "loginHXAccount successfully")
        }
    }

    private object LoginResultAction : Action1<Boolean> {
        override fun call(success: Boolean) {
        }
    }

    /**
     * The three Func classes here behave the same: each ignores the logout flag and returns a
     * fresh loginChat for the captured credentials.
     */
    private class LogoutThenLoginFunc(private val username: String, private val password: String) : Func1<Boolean, Observable<Boolean>> {
        override fun call(success: Boolean): Observable<Boolean> {
            return loginChat(username, password)
        }
    }

    private class ForceLoginFunc(private val username: String, private val password: String) : Func1<Boolean, Observable<Boolean>> {

        override fun call(success: Boolean): Observable<Boolean> {
            return loginChat(username, password)
        }
    }

    private class SwitchAccountFunc(private val username: String, private val password: String) : Func1<Boolean, Observable<Boolean>> {

        override fun call(success: Boolean): Observable<Boolean> {
            return loginChat(username, password)
        }
    }

    private class LogoutChatOnSubscribe : Observable.OnSubscribe<Boolean> {

        override fun call(subscriber: Subscriber<in Boolean>) {
            EMClient.getInstance().logout(true, LogoutChatCallback(subscriber))
        }

        /**
         * 登出环信当前用户回调：212 错误不当作错误处理，发出 false 后直接结束。
         */
        private class LogoutChatCallback constructor(private val subscriber: Subscriber<in Boolean>) : EMCallBack {

            override fun onSuccess() {
                DebugLog.debug("HXAccountHelper", "logoutChat onSuccess")
                subscriber.onNext(true)
                subscriber.onCompleted()
            }

            override fun onError(error: Int, errorMsg: String?) {
                DebugLog.debug("HXAccountHelper", "logoutChat onError: error = $error, errorMsg = $errorMsg")
                // Because this path completes normally, the login chained after logout in
                // loginChatWithPolicy still runs; any other code ends the stream and no login
                // follows.
                if (error == 212) {
                    subscriber.onNext(false)
                    subscriber.onCompleted()
                } else {
                    subscriber.onError(HyphenateException(error, ErrorMessages.describeError(error, errorMsg)))
                }
            }

            override fun onProgress(progress: Int, status: String?) {
                DebugLog.debug("HXAccountHelper", "logoutChat onProgress: progress = $progress, status = $status")
            }
        }
    }

    private object LogoutSuccessAction : Action0 {
        override fun call() {
            DebugLog.debug("HXAccountHelper", "logoutHXAccount successfully")
        }
    }

    private object LogoutResultAction : Action1<Boolean> {

        override fun call(success: Boolean?) {

        }
    }
}
