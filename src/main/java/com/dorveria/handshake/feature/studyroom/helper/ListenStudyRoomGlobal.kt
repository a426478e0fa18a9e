/*
 * Process-wide singleton that joins a study room by id and then opens, or returns to, that room's
 * detail page. It tracks the current GKActivity through a weak reference set on an activity's
 * ON_CREATE, and uses it both for navigation and for error toasts. requestListen stores the join
 * parameters in pendingCallback and starts one request; the listening flag blocks overlapping
 * requests until that request terminates. On success, handleRoomId navigates, reports the join and
 * clears the parameters; on error, the parameters' filter may consume the error before the default
 * toast.
 */
package com.dorveria.handshake.feature.studyroom.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.net.model.ErrorResponse as ApiError
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.studyroom.view.fragment.StudyRoomDetailFragment
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription
import java.lang.ref.WeakReference

/**
 * 全局收听自习室，成功后打开自习室详情页
 */
object ListenStudyRoomGlobal : LifecycleObserver {

    /**
     * Created lazily by addSubscription and dropped by unsubscribe, so after a destroy the next
     * request starts a fresh composite.
     */
    private var subscription: CompositeSubscription? = null
    /**
     * Parameters of the request in flight; read by the error handler and by handleRoomId, and
     * cleared after success or after an error the filter did not handle.
     */
    private var pendingCallback: StudyRoomJoinParams? = null
    private var listening = false

    /**
     * 引用当前 Activity
     */
    private var activityRef: WeakReference<GKActivity>? = null


    /**
     * Built on each read, so currentActivity() is read per request and the toast targets the
     * current activity.
     */
    private val errorHandler: HttpErrorToastHandler
        get() = run {
        object : HttpErrorToastHandler(currentActivity()) {
            override fun onHttpError(statusCode: Int, error: ApiError?) {
                val message = error?.message
                if (message.isNullOrEmpty()) {
                    super.onHttpError(statusCode, error)
                } else {
                    // The filter decides whether an error with a message is consumed: returning
                    // true skips the default toast and keeps pendingCallback, while false or no
                    // filter shows the toast and clears it. Errors with an empty message get the
                    // default handling and keep pendingCallback.
                    val handled = pendingCallback?.filter?.let { it(error!!) } ?: false
                    if (!handled) {
                        super.onHttpError(statusCode, error)
                        pendingCallback = null
                    }
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // Only GKActivity owners replace the reference; any other owner leaves the previous
        // activity in place.
        if (owner is GKActivity) {
            activityRef = WeakReference(owner)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // listening is reset here because in RxJava 1 unsubscribing does not run doOnTerminate.
        unsubscribe()
        listening = false
    }

    private fun currentActivity(): GKActivity? {
        return activityRef?.get()
    }

    /**
     * Ignored when there is no room id, when requireLogin returns false, or while a join is in
     * flight; in the last case the new params are dropped, not queued.
     */
    fun requestListen(params: StudyRoomJoinParams?) {
        if (params?.roomId.isNullOrEmpty()) {
            return
        }

        if (!UserSession.requireLogin()) {
            return
        }

        if (listening) {
            return
        }

        pendingCallback = params

        listenStudyRoom()
    }

    /**
     * Checks listening and the room id again because it reads from pendingCallback rather than
     * from a parameter.
     */
    private fun listenStudyRoom() {
        if (listening) {
            return
        }

        val roomId = pendingCallback?.roomId
        if (roomId.isNullOrEmpty()) {
            return
        }

        listening = true
        val subscription = StudyRoomJoinHelper.requestJoinKeepRoom(roomId)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate { listening = false }
            .subscribe({
                // The emitted id decides navigation, while tracking below uses the requested id
                // from pendingCallback.
                handleRoomId(it)
            }, errorHandler)
        addSubscription(subscription)
    }

    private fun handleRoomId(roomId: String) {
        navigateToRoom(roomId)

        val pendingParams = pendingCallback
        val sourceRoomId = pendingParams?.roomId
        if (!sourceRoomId.isNullOrEmpty()) {
            StudyRoomJoinHelper.trackJoinKeepRoom(
                sourceRoomId,
                pendingParams?.inviteId,
                pendingParams?.inviteSource
            )
        }

        pendingCallback = null
    }

    private fun navigateToRoom(roomId: String) {
        // 打开详情页
        val tag = "${StudyRoomDetailFragment::class.java.name}@roomId:$roomId"
        val fragment = currentActivity()?.supportFragmentManager?.findFragmentByTag(tag)

        val detailFragment = (fragment as? StudyRoomDetailFragment)
        val fragmentRoomId = detailFragment?.roomId
        if (fragmentRoomId == roomId) {
            // 同一房间
            val fm = currentActivity()?.supportFragmentManager
            // Popping the back stack after state is saved throws IllegalStateException, so the
            // navigation is skipped instead.
            if (fm == null || fm.isStateSaved) {
                return
            }

            // Flag 0 pops only the entries above the one named by tag, leaving that room's page on
            // top.
            fm.popBackStack(tag, 0)
        } else {
            // 其它房间

            StudyRoomDetailFragment
                .newInstance(roomId)
                .show()
        }
    }



    private fun unsubscribe() {
        val subscription = this.subscription
        if (subscription != null && !subscription.isUnsubscribed) {
            subscription.unsubscribe()
            this.subscription = null
        }
    }

    private fun addSubscription(subscription: Subscription) {
        if (this.subscription == null) {
            this.subscription = CompositeSubscription()
        }
        this.subscription?.add(subscription)
    }
}
