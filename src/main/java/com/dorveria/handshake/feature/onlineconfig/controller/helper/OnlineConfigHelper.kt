/*
 * Keeps one shared OnlineConfig, taken from the first entry in the response of
 * OnlineConfigRepository.fetchOpenBoards. As a lifecycle observer, ON_CREATE records the owner as
 * the current activity and subscribes to ConfigUpdateEvent on the EventBus, and every event
 * triggers a fetch. ON_RESUME triggers a fetch as well. Every subscription is bound to the
 * activity lifecycle and registered with addSubscription. The isFetching flag stops requests from
 * overlapping, and the fetch subscription clears it when it ends.
 */
package com.dorveria.handshake.feature.onlineconfig.controller.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.Logger
import com.dorveria.handshake.common.model.bus.RxBus as EventBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorAction
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.openboard.api.OpenBoardApi as OnlineConfigRepository
import com.dorveria.handshake.resource.holder.TabDefaults as ConfigUpdateEvent
import com.dorveria.handshake.boards.model.FeatureConfig as OnlineConfig
import java.lang.ref.WeakReference

object OnlineConfigHelper : LifecycleObserver {

    /**
     * A weak reference keeps the singleton from holding the activity alive. Each ON_CREATE
     * replaces it, so the most recently created observed activity is the one used.
     */
    private var activityRef: WeakReference<GKActivity?>? = null

    private val activity: GKActivity?
        get() {
            return activityRef?.get()
        }

    /**
     * Set only on a successful response, and null when its values are null or empty; the error
     * consumer leaves the last value as it was.
     */
    var config: OnlineConfig? = null
        private set

    private var isFetching = false

    /**
     * This does not fetch anything itself. It only subscribes so that every later
     * ConfigUpdateEvent calls fetchConfigIfNeeded.
     */
    private fun fetchConfig() {
        val activity = activity ?: return
        val disposable = activity.bindLifecycle(EventBus.toObservable(ConfigUpdateEvent::class.java))
            .subscribe({ fetchConfigIfNeeded() }, ErrorAction())
        activity.addSubscription(disposable)
    }

    private fun fetchConfigIfNeeded() {
        val activity = activity ?: return
        // A call made while a request is still in flight is dropped rather than queued.
        if (isFetching) return
        isFetching = true

        // The flag is cleared only in doOnUnsubscribe, so it stays set until this subscription
        // ends.
        val disposable = activity.bindLifecycle(OnlineConfigRepository.fetchOpenBoards())
            .doOnUnsubscribe { isFetching = false }
            .subscribe({ apiResponse -> config = apiResponse?.values?.firstOrNull() }, ErrorAction())
        activity.addSubscription(disposable)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner?) {
        Logger.log(TAG, "onCreate")
        // An owner that is not a GKActivity stores null, so both fetch methods return at once
        // until a later ON_CREATE.
        activityRef = WeakReference(owner as? GKActivity)
        fetchConfig()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        fetchConfigIfNeeded()
    }

    private const val TAG = "OnlineConfigHelper"
}
