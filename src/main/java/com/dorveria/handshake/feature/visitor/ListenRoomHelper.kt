/*
 * Watches the event bus for room-state events addressed to its host fragment and turns each one
 * into a room entry through ListenRoomGlobal. ON_CREATE keeps the host weakly and subscribes, and
 * a matched event flows through reportRoomEvent into enterRoom. A forbidden_to_join failure opens
 * a dialog whose subscription lives in compositeDisposable. ON_STOP clears that container and
 * closes the room under the same hashCode key that was sent as the token on entry, so entering and
 * closing are paired per helper instance.
 */
package com.dorveria.handshake.feature.visitor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.BaseFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.visitor.view.dialog.VisitorForbiddenDialog
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import rx.functions.Action1
import rx.functions.Func1

class ListenRoomHelper(private val roomId: String? = null) : LifecycleObserver {

    private var fragmentRef: WeakReference<BaseFragment>? = null
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * The identity hash of this helper as text, used both as the entry token and as the close key,
     * so the two calls name the same entry.
     */
    private val getKey: String
        get() = hashCode().toString()

    private val fragment: BaseFragment?
        get() = fragmentRef?.get()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        // An owner that is not a BaseFragment leaves fragmentRef null, and subscribeToRoomEvents
        // then registers nothing.
        val host = owner as? BaseFragment
        if (host != null) {
            fragmentRef = WeakReference(host)
        }
        // A fresh container each create; onStop only clears it, so it stays usable after the
        // fragment is started again.
        compositeDisposable = CompositeDisposable()
        subscribeToRoomEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.clear()
        }

        ListenRoomGlobal.onRoomClosed(getKey)
    }

    private fun subscribeToRoomEvents() {
        // The subscription is owned by the host and bound to its lifecycle; RoomMatcher drops
        // events for other pages, and bus errors go to IgnoreThrowableAction.
        fragment?.let { host ->
            host.addSubscription(
                host.bindToLifecycle(RxBus.observe(RoomStateParams::class.java)
                    .filter(RoomMatcher(host)))
                    .subscribe(
                        Action1 { reportRoomEvent(it.roomId, it.saFrom, it.saFromOrder, it.saFromContent) },
                        IgnoreThrowableAction()
                    )
            )
        }
    }

    private fun reportRoomEvent(
        roomId: String?,
        saFrom: String?,
        saFromOrder: String?,
        saFromContent: String?
    ) {
        // Returns without entering when UserSession.requireLogin() reports false.
        if (!UserSession.requireLogin()) return

        // The helper's own value is the page name ("home_talking", "audit_list"), sent as saFrom and
        // as the join's "from"; the event's fields follow one place on, as in ListenBlindDateRoomHelper.
        val trackingParams = SaTrackingParams.Builder().apply {
            setRoomId(roomId)
            setToken(getKey)
            setSaFrom(this@ListenRoomHelper.roomId)
            setSaFromOrder(saFrom)
            setSaFromContent(saFromOrder)
            setSaFromCategory(saFromContent)
        }.buildTopic()

        // The callback answers true only for the forbidden_to_join code, after starting the
        // dialog, and false for every other code.
        ListenRoomGlobal.enterRoom(trackingParams) { exception ->
            if (exception.code == "forbidden_to_join") {
                subscribeForbiddenDialog()
                true
            } else false
        }
    }

    private fun subscribeForbiddenDialog() {
        // Kept in compositeDisposable so onStop disposes it.
        val disposable = VisitorForbiddenDialog.create().getResult().subscribe()
        compositeDisposable.add(disposable)
    }

    /**
     * 只保留属于当前 Fragment 的事件
     */
    private class RoomMatcher(private val fragment: BaseFragment) : Func1<RoomStateParams, Boolean> {
        override fun call(event: RoomStateParams): Boolean = fragment.hashId == event.pageId
    }
}
