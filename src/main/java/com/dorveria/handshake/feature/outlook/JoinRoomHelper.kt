/*
 * Listens on RxBus for JoinEvent messages addressed to its hosting fragment and turns each
 * complete one into a "speak_card" CardRequest sent through CardApi. It is registered as a
 * lifecycle observer: onCreate captures the fragment weakly and subscribes, and both subscriptions
 * are tied to the fragment through bindToLifecycle and addSubscription. Results reach the fragment
 * only if it implements JoinCallback; room-unavailable errors go to onJoinError, and other HTTP
 * errors fall back to the toast handler. The requestSent flag keeps only one join request in
 * flight at a time.
 */
package com.dorveria.handshake.feature.outlook

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.maskedball.view.helper.RoomErrorChecker
import com.dorveria.handshake.network4.RetrofitClient
import com.dorveria.handshake.api2.CardApi
import com.dorveria.handshake.model4.CardRequest
import com.dorveria.handshake.model4.CardResult
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference

class JoinRoomHelper : LifecycleObserver {

    /**
     * Weak so the helper does not keep the fragment alive; it stays null unless the owner is an
     * FDFragment, and then every later step quietly returns.
     */
    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null
    /**
     * Last built request; it is kept even when the user is not logged in, and sendJoinRequest
     * reads it here instead of taking arguments.
     */
    private var pendingRequest: CardRequest? = null
    /**
     * True from the moment a request is sent until it terminates; while it is set, new events and
     * sends are ignored.
     */
    private var requestSent: Boolean = false

    private fun findCallback(): JoinCallback? {
        val fragment = getFragment()
        return if (fragment is JoinCallback) fragment else null
    }

    private fun getFragment(): FDFragment? {
        return fragmentRef?.get()
    }

    /**
     * Runs only on ON_CREATE, so the fragment reference and the bus subscription are both set up
     * once, at creation.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun onCreate(owner:LifecycleOwner) {
        (owner as? FDFragment)?.let { fragmentRef = WeakReference(it) }
        subscribeToJoinEvents()
    }

    /**
     * RoomMatcher passes only events whose pageId equals this fragment's hashId.
     */
    private fun subscribeToJoinEvents() {
        val fragment = getFragment() ?: return
        fragment.addSubscription(
                fragment.bindToLifecycle(RxBus.observe(JoinEvent::class.java)
                        .filter(RoomMatcher(fragment)))
                        .subscribe(Action1 { event -> joinIfValid(event.topicId, event.roomId, event.cardCode) }, IgnoreThrowableAction()))
    }

    private fun joinIfValid(topicId: String?, roomId: String?, cardCode: String?) {
        // All three ids must be non-empty; for example, an event with roomId "" is dropped without
        // building a request.
        if (topicId.isNullOrEmpty() || roomId.isNullOrEmpty() || cardCode.isNullOrEmpty()) {
            return
        }
        prepareRequest(topicId, roomId, cardCode)
    }

    private fun prepareRequest(topicId: String?, roomId: String?, cardCode: String?) {
        if (requestSent) return
        val body = CardRequest()
        body.setCardType("speak_card")
        body.setTopicId(topicId)
        body.setRoomId(roomId)
        body.setCardCode(cardCode)
        pendingRequest = body
        // When not logged in, the request is stored in pendingRequest but not sent.
        if (!isLoggedIn()) {
            return
        }
        sendJoinRequest()
    }

    private fun isLoggedIn(): Boolean {
        return UserSession.requireLogin()
    }

    private fun sendJoinRequest() {
        val req = pendingRequest ?: return
        if (requestSent) return
        val fragment = getFragment() ?: return
        // Set before subscribing so an overlapping call sees it, and doAfterTerminate clears it on
        // success or error so a later event can join again.
        requestSent = true
        fragment.addSubscription(
                fragment.bindToLifecycle(buildJoinRequest(req))
                        .doAfterTerminate { requestSent = false }
                        .subscribe(Action1 { data -> this@JoinRoomHelper.findCallback()?.onJoinSuccess(data) }, JoinErrorHandler(fragment, fragment.context, this@JoinRoomHelper, req)))
    }

    private fun buildJoinRequest(request: CardRequest): Observable<CardResult> {
        val mediaType = RetrofitClient.getInstance().create(CardApi::class.java)
        // The network call is subscribed on the io scheduler.
        return mediaType.expendUserCard(null, request).subscribeOn(Schedulers.io())
    }

    interface JoinCallback {
        fun onJoinSuccess(result: CardResult)
        fun onJoinError(message: String?)
    }

    // Accepts only events addressed to the hosting fragment.
    private class RoomMatcher(private val fragment: FDFragment) : Func1<JoinEvent, Boolean> {
        override fun call(event: JoinEvent): Boolean {
            // An event whose pageId differs from this fragment's hashId is filtered out before it
            // reaches joinIfValid.
            return event.pageId == fragment.hashId
        }
    }

    class JoinErrorHandler : HttpErrorToastHandler {

        private val helper: JoinRoomHelper

        /**
         * Context is passed on to the toast handler; the helper is kept so that errors can reach
         * the fragment's JoinCallback.
         */
        constructor(fragment: FDFragment, context: Context?, r: JoinRoomHelper, req: CardRequest) : super(context) {
            helper = r
        }

        override fun onHttpError(code: Int, err: ApiError?) {
            val errorCode = err?.code
            // Room-unavailable codes go to onJoinError instead of a toast; if the fragment is gone
            // or lacks JoinCallback, nothing is shown.
            if (RoomErrorChecker.isRoomUnavailableError(errorCode)) {
                helper.findCallback()?.onJoinError(err?.message)
            } else {
                super.onHttpError(code, err)
            }
        }
    }
}
