package com.dorveria.handshake.feature.studyroom.controller

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.api.studyroom.StudyRoomApi
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.network.RetrofitManager
import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Keeps the user present in a study room: while the page is started, a heartbeat is sent at once
 * and then every 15 seconds (the same keep-alive pace as the other rooms); it stops with the page.
 */
class StudyRoomHeartbeatHelper(private val roomId: String?) : LifecycleObserver {

    private var subscription: Subscription? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        val id = roomId
        if (id.isNullOrEmpty() || subscription != null) return
        subscription = Observable.interval(0L, 15L, TimeUnit.SECONDS, Schedulers.io())
            .flatMap {
                RetrofitManager.getInstance().createService(StudyRoomApi::class.java)
                    .sendHeartbeat(null, id)
                    .onErrorReturn { null }
            }
            .subscribe({ }, IgnoreThrowableAction())
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        subscription?.unsubscribe()
        subscription = null
    }
}
