/*
 * Checks and refreshes the login token whenever the observed activity resumes, running
 * TokenRefreshCheck on the io scheduler and keeping its Boolean result. A weak reference to the
 * activity is taken on create and dropped on destroy. onResume subscribes through that activity so
 * the check is bound to its lifecycle.
 */
package com.dorveria.handshake.feature.oauth

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.view.activity.GKActivity
import java.lang.ref.WeakReference
import rx.Observable

class RefreshTokenHelper : LifecycleObserver {

    private var activityRef: WeakReference<GKActivity>? = null
    private var tokenValid = false // default is invalid
    private var requesting = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        activityRef = WeakReference(owner as? GKActivity)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activityRef?.clear()
        activityRef = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Once a check has returned true, later resumes skip it; a false result lets the next
        // resume try again.
        if (tokenValid) return
        if (requesting) return
        // requesting stops checks from overlapping when resumes come quickly; doAfterTerminate
        // clears it after either success or error.
        requesting = true
        val activity = currentActivity()
        if (activity != null) {
            activity.addSubscription(
                activity.bindLifecycle(
                    tokenCheck()
                        .subscribeOn(rx.schedulers.Schedulers.io())
                )
                    .doAfterTerminate(object : rx.functions.Action0 {
                        override fun call() {
                            requesting = false
                        }
                    })
                    .subscribe(rx.functions.Action1<Boolean> { tokenValid = it }, IgnoreThrowableAction())
            )
        }
    }

    private fun currentActivity(): GKActivity? = activityRef?.get()

    private fun tokenCheck(): Observable<Boolean> {
        return Observable.unsafeCreate(TokenRefreshCheck)
    }
}
