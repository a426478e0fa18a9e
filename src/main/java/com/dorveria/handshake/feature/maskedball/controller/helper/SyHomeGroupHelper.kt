/*
 * Fetches the user's experiment group for the "syHomeClub" test once per process and shares it as
 * the variant property. It is attached as a lifecycle observer to an activity: ON_CREATE stores a
 * weak reference to the activity and ON_DESTROY clears it. ON_RESUME issues the request through
 * that activity's subscription and lifecycle binding. A non-empty answer is saved, recorded as an
 * analytics property and posted on RxBus as a ClubEvent.
 */
package com.dorveria.handshake.feature.maskedball.controller.helper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction as ErrorSubscriber
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.mentorflashtalkv2.Mentorflashtalkv2NetManager as ExperimentApiClient
import com.dorveria.handshake.model4.AbTestGroup as VariantResponse
import com.dorveria.handshake.experiment.service.VariantService
import com.dorveria.third.sensorsanalytics.SensorsAnalytics as SensorsAnalyticsHelper
import rx.functions.Action0
import rx.functions.Action1
import java.lang.ref.WeakReference
import rx.schedulers.Schedulers

internal object SyHomeGroupHelper: LifecycleObserver {

    private var handled = false
    private var requesting = false

    /**
     * Stays "A" until a response with a non-empty variant arrives; it is only written inside this
     * object.
     */
    var variant = "A"
        private set

    private var activityRef: WeakReference<GKActivity>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // The cast yields a null reference when the owner is not a GKActivity, and onResume then
        // returns without requesting.
        activityRef = WeakReference(lifecycleOwner as? GKActivity)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activityRef?.clear()
        activityRef = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        val activity = getActivity() ?: return

        // 尚未拿到分组且不在请求中时才请求
        if (handled || requesting) {
            return
        }
        requesting = true
        val observable = ExperimentApiClient.getInstance().create(VariantService::class.java)
                .getVariant(null, "syHomeClub", SensorsAnalyticsHelper.getInstance().distinctId)
                .subscribeOn(Schedulers.io())
        activity.addSubscription(activity.bindLifecycle(observable)
                .doAfterTerminate(Action0 { requesting = false })
                .subscribe(Action1<VariantResponse> { variantResponse ->
                    val variantName = variantResponse?.variant
                    // A null or empty variant leaves handled false, so the next ON_RESUME requests
                    // again.
                    if (variantName.isNullOrEmpty()) {
                        return@Action1
                    }
                    handled = true
                    variant = variantName
                    // 记录 SyHome club 分组
                    SensorsAnalyticsHelper.getInstance().setProperty("syHomeClub${variantResponse.stageId}", variantName)
                    // 通过 RxBus 发送分组事件
                    RxBus.post(ClubEvent(variantName))
                }, ErrorSubscriber()))
    }

    private fun getActivity(): GKActivity? {
        return activityRef?.get()
    }
}
