/*
 * Loads the current account for a visitor screen and tells a VisitorView whether to show an error
 * or the content. Construction subscribes to IntHolder bus events carrying this visitorId, which
 * also show the content. loadUserInfo fetches the account and keeps its subscription in a lazily
 * created container. clearSubscriptions ends both subscriptions, and nothing else in the presenter
 * stops them.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.model.chat.UserInfoValidator
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.AccountApi
import com.dorveria.handshake.model4.UserDetail
import com.dorveria.handshake.holder.IntHolder
import com.dorveria.handshake.core.profile.collector.ProfileCollector
import com.dorveria.handshake.component.profile.model.ProfileExtraData
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

internal class VisitorPresenter(
    private val view: VisitorView?,
    private val visitorId: Int
) {

    interface VisitorView {
        fun showError()
        fun showContent()
    }

    private val subscriptions = CompositeSubscription()

    private var loading = false

    private var userInfo: UserDetail? = null
    private var userInfoSubscription: CompositeSubscription? = null

    /**
     * Falls back to UserSession.account until loadUserInfo has stored an account.
     */
    val isNotVisitor: Boolean
        get() = !UserInfoValidator.isInvalidUser(userInfo ?: UserSession.account)

    val isLoading: Boolean
        get() = loading

    init {
        subscribeForbiddenEvents()
    }


    fun clearSubscriptions() {
        if (!subscriptions.isUnsubscribed) {
            // Once unsubscribed, this container stays closed, so the IntHolder listener set up in
            // init is not restored for this presenter.
            subscriptions.unsubscribe()
        }

        unsubscribeUserInfo()
    }

    fun loadUserInfo() {
        loading = true
        val subscription = retrieveUserInfoObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { view?.showError() }
            .doOnTerminate { loading = false }
            .subscribe(Action1 { account ->
                userInfo = account
                if (UserInfoValidator.isInvalidUser(account)) {
                    view?.showError()

                    // An invalid account is also passed to ProfileCollector, with visitorId as the
                    // last extra field.
                    ProfileCollector.collect(account, ProfileExtraData(null, null, null, null, null, null, visitorId))
                } else {
                    view?.showContent()
                }
            }, IgnoreThrowableAction())

        addSubscription(subscription)
    }

    private fun addSubscription(subscription: Subscription) {
        if (userInfoSubscription == null) {
            userInfoSubscription = CompositeSubscription()
        }
        userInfoSubscription?.add(subscription)
    }

    private fun unsubscribeUserInfo() {
        userInfoSubscription.let { subscription ->
            if (subscription != null && !subscription.isUnsubscribed) {
                subscription.unsubscribe()
                // Clearing the field lets the next loadUserInfo create a fresh container.
                userInfoSubscription = null
            }
        }
    }

    private fun subscribeForbiddenEvents() {
        val subscription = RxBus.observe(IntHolder::class.java)
            .filter { event -> event.value == visitorId }
            .subscribe(Action1 { view?.showContent() }, IgnoreThrowableAction())
        subscriptions.add(subscription)
    }

    private fun retrieveUserInfoObservable(): Observable<UserDetail?> {
        if (UserSession.isLoggedIn()) {
            return RetrofitClient.getInstance().create(AccountApi::class.java)
                .getAccount(null)
                .subscribeOn(Schedulers.io())
        }

        // When logged out, a single null is emitted, so the subscriber still runs with a null
        // account.
        return Observable.just(null)
    }
}
