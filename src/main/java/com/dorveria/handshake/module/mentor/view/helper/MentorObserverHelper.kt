/*
 * Turns MentorStatus events from RxBus into mentor API calls and posts the results back on RxBus.
 * attachActivity weakly stores the host and subscribes; StarEligibilityFilter screens events, and
 * MentorEventSubscriber hands them to handleStarMentorEvent, which calls fetchMentorInfo when
 * isEnabled is true and submitMentorRequest otherwise. Every stream goes through the host's
 * bindLifecycle and addSubscription.
 */
package com.dorveria.handshake.module.mentor.view.helper

import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.mentor.api.MentorApi
import com.dorveria.handshake.mentor.model.MentorStatus
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import java.lang.ref.WeakReference

/**
 * 订阅 RxBus 上的 mentor 事件，并根据事件调用接口、发送结果事件。
 * 使用时调用 attachActivity 挂载宿主。
 */
object MentorObserverHelper {

    internal val TAG = MentorObserverHelper::class.java.name

    /**
     * Weak, so this singleton does not hold the activity; both handlers do nothing when it is
     * unset or cleared.
     */
    private var activityRef: WeakReference<GKActivity>? = null

    /**
     * 挂载 Activity 并开始订阅事件
     *
     * @param gkActivity 宿主 Activity
     */
    fun attachActivity(gkActivity: GKActivity) {
        // Calling again replaces the host and starts another subscription without removing earlier
        // ones.
        activityRef = WeakReference(gkActivity)

        startObserving()
    }

    /**
     * 开始订阅事件
     */
    private fun startObserving() {
        subscribeMentorEvents()
    }

    /**
     * 在宿主生命周期内订阅 [MentorStatus] 事件，过滤后交给 [handleStarMentorEvent] 处理
     */
    private fun subscribeMentorEvents() {
        val activity = activityRef?.get()
        if (activity != null) {
            activity.addSubscription(
                    activity
                            .bindLifecycle(
                                    RxBus.observe(MentorStatus::class.java))
                            .filter(StarEligibilityFilter)
                            .subscribe(MentorEventSubscriber,
                                    IgnoreThrowableAction()))
        }
    }


    /**
     * 根据事件状态调用对应接口，成功后发送结果事件
     */
    internal fun handleStarMentorEvent(starMentorEvent: MentorStatus) {
        val activity = activityRef?.get()
        if (activity != null) {
            activity
                    .addSubscription(
                            activity
                                    .bindLifecycle(if (starMentorEvent.isEnabled) {
                                        // Events from the subscription have passed
                                        // StarEligibilityFilter, which rejects null names; a
                                        // direct call with a null name throws here.
                                        MentorApi.fetchMentorInfo(starMentorEvent.id, starMentorEvent.name!!)
                                    } else {
                                        // Only this path keeps just ok results, so a failed
                                        // submission posts nothing and does not vibrate.
                                        MentorApi.submitMentorRequest(starMentorEvent.id, starMentorEvent.name!!)
                                                .filter(SuccessResultFilter)
                                    })
                                    .doOnNext(VibrateOnUnstarredAction(activity, starMentorEvent))
                                    .subscribe(StarMentorEventPoster(starMentorEvent),
                                            HttpErrorToastHandler(activity)))
        }
    }
}
