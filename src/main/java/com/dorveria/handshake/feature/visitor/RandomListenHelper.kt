/*
 * Joins a randomly chosen room whenever a SaFromHolder event appears on the bus, passing the
 * event's saFrom along as the source page. ON_CREATE keeps the host FDFragment weakly and
 * subscribes. Each event goes through tryJoinRoom and startJoinRoom, which runs
 * randomRoomObservable and hands the response to RoomJoinAction. RoomJoinAction either enters the
 * room via ListenRoomGlobal or shows a toast. The randomFmDeleted and joining flags carry state
 * from one join to the next.
 */
package com.dorveria.handshake.feature.visitor

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.network5.RetrofitClient
import com.dorveria.handshake.network.api2.TopicApi
import com.dorveria.handshake.model5.OkResponse
import com.dorveria.handshake.model5.RoomIdResponse
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.ref.WeakReference
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers

class RandomListenHelper : LifecycleObserver {

    @Transient
    private var fragmentRef: WeakReference<FDFragment>? = null
    private var randomFmDeleted = false
    private var joining = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        val host = owner as? FDFragment
        if (host != null) {
            fragmentRef = WeakReference(host)
        }
        subscribeToRoomJoin()
    }

    private val fragment: FDFragment?
        get() = fragmentRef?.get()

    private fun subscribeToRoomJoin() {
        fragment?.let { host ->
            host.addSubscription(
                host.bindToLifecycle(RxBus.observe(SaFromHolder::class.java))
                    .subscribe(Action1 { tryJoinRoom(it.saFrom) }, IgnoreThrowableAction())
            )
        }
    }

    private fun retrieveRoomId(): Observable<RoomIdResponse> {
        return RetrofitClient.getInstance()
            .createService(TopicApi::class.java)
            .getRandomFm(null)
            .subscribeOn(Schedulers.io())
    }

    private fun deleteRandomFmObservable(): Observable<OkResponse> {
        return RetrofitClient.getInstance()
            .createService(TopicApi::class.java)
            .deleteRandomFm(null)
            .subscribeOn(Schedulers.io())
    }

    // 首次先删除随机 FM（失败也继续），再获取房间 id
    private val randomRoomObservable: Observable<RoomIdResponse>
        get() = if (!randomFmDeleted) {
            // randomFmDeleted is set only when the delete emits, so a failed delete is retried on
            // the next join: the first join's delete fails, ErrorFallback supplies an empty
            // OkResponse, the room id is still fetched, and the flag stays false.
            deleteRandomFmObservable()
                .doOnNext { randomFmDeleted = true }
                .onErrorReturn(ErrorFallback)
                .flatMap { retrieveRoomId() }
        } else {
            retrieveRoomId()
        }

    private fun tryJoinRoom(fromPage: String?) {
        // joining blocks overlapping joins; doOnTerminate below clears it on completion or error.
        if (!joining && UserSession.requireLogin()) {
            startJoinRoom(fromPage)
        }
    }

    private fun startJoinRoom(fromPage: String?) {
        fragment?.let { host ->
            joining = true
            host.addSubscription(
                host.bindToLifecycle(randomRoomObservable)
                    .doOnTerminate { joining = false }
                    .subscribe(RoomJoinAction(host, this, fromPage), HttpErrorToastHandler(host))
            )
        }
    }

    private fun enterRoom(roomId: String, fromPage: String?) {
        val params = SaTrackingParams.Builder().apply {
            setRoomId(roomId)
            // The token is this helper's identity hash as text.
            setToken(hashCode().toString())
            setSaFrom(fromPage)
        }.buildTopic()
        ListenRoomGlobal.enterRoom(params)
    }

    /**
     * Maps any error to a fresh OkResponse so the flatMap that follows still runs.
     */
    private object ErrorFallback : Func1<Throwable?, OkResponse?> {
        override fun call(ignore: Throwable?): OkResponse = OkResponse()
    }

    private class RoomJoinAction(
        private val fragment: FDFragment,
        private val helper: RandomListenHelper,
        private val fromPage: String?
    ) : Action1<RoomIdResponse?> {
        override fun call(response: RoomIdResponse?) {
            val roomId = response?.roomId
            // A null response or an empty room id shows only the toast.
            if (!roomId.isNullOrEmpty()) {
                helper.enterRoom(roomId, fromPage)
            } else {
                fragment.showShortToast("当前没有可旁听的合适房间，请稍后再试")
            }
        }
    }
}
