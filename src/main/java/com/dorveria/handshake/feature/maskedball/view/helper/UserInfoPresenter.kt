/*
 * Loads the logged-in user's account and reports through Callback whether it is usable, meaning
 * present and passing isActive. An inactive account triggers onFail and opens ProfileInfoFragment
 * tagged with this presenter's hash code. Later, an IntHolder posted on RxBus with that same value
 * triggers onSuccess. The RxBus subscription starts in the constructor and, like the load
 * subscriptions, is released by dispose.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import com.dorveria.handshake.holder.IntHolder
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.login.view.fragment.ProfileInfoFragment
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import rx.Observable
import rx.Subscription
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * 用户信息状态转换
 */
class UserInfoPresenter(private val callback: Callback?) {

    /**
     * Holds the last loaded account. Each emission overwrites it, including the null emitted when
     * logged out.
     */
    private var userInfo: UserDetail? = null
    private var loading = false
    private var userInfoSubscription: CompositeSubscription? = null

    private val subscriptions = CompositeSubscription()

    init {
        subscribeEvents()
    }

    /**
     * 是否正在加载用户信息
     */
    fun isLoading(): Boolean {
        return loading
    }

    /**
     * 跟新用户信息
     */
    fun updateUserInfo() {
        // doOnTerminate resets loading on completion or error. On error, onFail runs before the
        // error reaches IgnoreThrowableAction.
        loading = true
        addSubscription(
            requestUserInfo()
                .doOnError {
                    callback?.onFail()
                }
                .doOnTerminate {
                    loading = false
                }
                .subscribe(Action1 { userInfo ->
                    this.userInfo = userInfo
                    // When logged out, requestUserInfo emits null, so failure is reported without
                    // a network call.
                    if (userInfo == null) {
                        callback?.onFail()
                        return@Action1
                    }
                    if (!isActive(userInfo)) {
                        callback?.onFail()
                        ProfileInfoFragment.newInstance(false, userInfo, computeIdentityHash()).start()
                        return@Action1
                    }
                    callback?.onSuccess()
                }, IgnoreThrowableAction())
        )
    }

    /**
     * 用户状态是否正常
     */
    fun isUserValid(): Boolean {
        // Falls back to the session account while no load has stored a non-null account.
        val userInfo = this.userInfo ?: UserSession.account
        return userInfo != null && isActive(userInfo)
    }

    /**
     * 释放资源
     */
    fun dispose() {
        // Stops the RxBus listener, so IntHolder events no longer reach the callback.
        if (!subscriptions.isUnsubscribed) {
            subscriptions.unsubscribe()
        }
        unsubscribeUserInfo()
    }

    private fun unsubscribeUserInfo() {
        // Clearing the field lets addSubscription create a fresh composite on the next update.
        if (userInfoSubscription != null && !userInfoSubscription!!.isUnsubscribed) {
            userInfoSubscription!!.unsubscribe()
            userInfoSubscription = null
        }
    }

    private fun requestUserInfo(): Observable<UserDetail> {
        return when {
            UserSession.isLoggedIn() -> {
                RetrofitClient.getInstance().create(AccountApi::class.java)
                    .getAccount(null)
                    .subscribeOn(Schedulers.io())
            }
            else -> {
                // Emits a single null item, which updateUserInfo treats as failure.
                Observable.just(null)
            }
        }
    }

    /**
     * This value is passed to ProfileInfoFragment and matched against the value of incoming
     * IntHolder events.
     */
    private fun computeIdentityHash() = hashCode()

    private fun subscribeEvents() {
        subscriptions.add(
            RxBus.observe(IntHolder::class.java)
                .filter { it.value == computeIdentityHash() }
                .subscribe({
                    callback?.onSuccess()
                }, IgnoreThrowableAction())
        )
    }

    private fun addSubscription(subscription: Subscription) {
        if (userInfoSubscription == null) {
            userInfoSubscription = CompositeSubscription()
        }
        userInfoSubscription?.add(subscription)
    }

    interface Callback {
        /**
         * 用户信息不可用
         */
        fun onFail()

        /**
         * 用户信息可用
         */
        fun onSuccess()
    }

}
