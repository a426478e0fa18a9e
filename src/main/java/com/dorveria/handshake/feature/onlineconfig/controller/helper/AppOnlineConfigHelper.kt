/*
 * Holds a feature configuration fetched from OpenBoardApi for whichever activity it observed last.
 * On create it stores that activity weakly and listens for TabDefaults bus events; each such
 * event, like each resume, calls fetchConfig. The shared fetching flag allows only one request at
 * a time. fetchConfig sets it, FetchDoneAction clears it when the request ends, and
 * ConfigStoreAction writes the first returned value into config, which every getter reads.
 */
package com.dorveria.handshake.feature.onlineconfig.controller.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.openboard.api.OpenBoardApi
import com.dorveria.handshake.resource.holder.TabDefaults
import com.dorveria.handshake.boards.model.FeatureConfig
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import java.lang.ref.WeakReference

object AppOnlineConfigHelper : LifecycleObserver {

    private var activityRef: WeakReference<GKActivity>? = null
    internal var fetching = false

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        activityRef = WeakReference(owner as? GKActivity)
        subscribeConfigEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        // Because this is a singleton, a newer activity may already have replaced the reference;
        // the identity check keeps that newer reference when an older activity is destroyed and
        // only resets the flag.
        if (currentActivity() === owner) onDestroy() else fetching = false
    }

    fun onDestroy() {
        fetching = false
        activityRef?.clear()
        activityRef = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        fetchConfig()
    }

    private fun currentActivity(): GKActivity? = activityRef?.get()

    private fun subscribeConfigEvents() {
        currentActivity()?.apply {
            addSubscription(
                bindLifecycle(RxBus.observe(TabDefaults::class.java))
                    .subscribe(ConfigEventAction, IgnoreThrowableAction())
            )
        }
    }

    internal fun fetchConfig() {
        currentActivity()?.apply {
            // Because apply is inline, this return leaves fetchConfig itself; without a live
            // activity nothing is fetched at all.
            if (fetching) return

            fetching = true
            addSubscription(
                bindLifecycle(OpenBoardApi.fetchOpenBoards())
                    .doAfterTerminate(FetchDoneAction)
                    .subscribe(ConfigStoreAction, IgnoreThrowableAction())
            )
        }
    }

    internal var config: FeatureConfig? = null

    fun getConfig(): FeatureConfig? {
        return config
    }

    // Other names callers use for the config above.
    val INSTANCE: AppOnlineConfigHelper get() = this

    /**
     * JvmName prevents a JVM clash with getFeatureConfig, since both getters would otherwise
     * compile to the same name.
     */
    val featureConfig: FeatureConfig? @JvmName("featureConfigValue") get() = config

    fun getFeatureConfig(): FeatureConfig? = config

    fun getAppOnlineConfig(): FeatureConfig? = config

    fun getOnlineConfig(): FeatureConfig? = config

}
