/*
 * Decides when the homepage work flow starts, from one process-wide observer attached to an
 * activity lifecycle. ON_CREATE keeps the owner if it is a GKActivity and subscribes to five RxBus
 * event types through it. ON_RESUME and three of those events start the current flow. Two chat
 * events switch the shared enabled flag off and on, and that flag gates every start.
 * OpenAdWorkNode reads getActivity, getFragmentManager and canShowFlow back from here while its
 * node runs.
 */
package com.dorveria.handshake.feature.homepage.controller

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.groupchat.model.ChatEmptyMarker
import com.dorveria.handshake.groupchat.model.ChatPlaceholder
import com.dorveria.handshake.ids.IdsPlaceholder
import com.dorveria.handshake.resource.holder.TabDefaults
import com.dorveria.handshake.resource.holder.TabRangeValue
import rx.functions.Action1
import rx.functions.Func1
import java.lang.ref.WeakReference

object HomepageWorkFlowHelper : LifecycleObserver {
    /**
     * Weak so that this singleton does not keep a finished activity alive; it is null until the
     * first ON_CREATE.
     */
    private var activityRef: WeakReference<GKActivity?>? = null
    /**
     * Built once when the object is first used, with nodes added in the order open ad, prop card,
     * review.
     */
    private val defaultFlow: WorkFlowRunner = run {
        val builder = WorkFlowRunner.Builder()
        builder.add(OpenAdSettings.createWorkNode())
        builder.add(createPropCardWorkNode())
        builder.add(createReviewWorkNode())
        builder.build()
    }
    private var currentFlow: WorkFlowRunner = defaultFlow
    /**
     * Cleared by ChatEmptyMarker and set again by ChatPlaceholder.
     */
    private var enabled = true

    val INSTANCE: HomepageWorkFlowHelper get() = this

    private fun runFlowIfEnabled() {
        // Shared gate for ON_RESUME and every bus trigger; an early return queues nothing, so the
        // flow waits for the next trigger.
        if (!enabled || !canShowFlow()) {
            return
        }
        currentFlow.start()
    }

    private fun bindEvents() {
        // With no live GKActivity, no subscription is made.
        val gkActivity = getActivity() ?: return
        // Each subscription goes through bindLifecycle and addSubscription of the stored activity,
        // and its errors are handed to IgnoreThrowableAction.
        gkActivity.addSubscription(
            gkActivity.bindLifecycle(
                RxBus.observe(
                    TabRangeValue::class.java
                )
            )
                .filter(
                    ViewIdFilter
                )
                .subscribe(
                    RefreshOnFlowEvent,
                    IgnoreThrowableAction()
                )
        )
        // Unlike the first subscription, this one and the next start the flow on every event of
        // their type, with no filter.
        gkActivity.addSubscription(
            gkActivity.bindLifecycle(
                RxBus.observe(
                    TabDefaults::class.java
                )
            )
                .subscribe(
                    RefreshOnCloseEvent,
                    IgnoreThrowableAction()
                )
        )
        gkActivity.addSubscription(
            gkActivity.bindLifecycle(
                RxBus.observe(
                    IdsPlaceholder::class.java
                )
            )
                .subscribe(
                    RefreshOnSwitchEvent,
                    IgnoreThrowableAction()
                )
        )
        // Only turns the gate off; a flow that has already started is not stopped here.
        gkActivity.addSubscription(
            gkActivity.bindLifecycle(
                RxBus.observe(
                    ChatEmptyMarker::class.java
                )
            )
                .subscribe(
                    DisableOnEvent,
                    IgnoreThrowableAction()
                )
        )
        gkActivity.addSubscription(
            gkActivity.bindLifecycle(
                RxBus.observe(
                    ChatPlaceholder::class.java
                )
            )
                .subscribe(
                    EnableOnEvent,
                    IgnoreThrowableAction()
                )
        )
    }

    fun getActivity(): GKActivity? {
        return activityRef?.get()
    }

    /**
     * Returns false when the activity has a main fragment or a visible current fragment, and true
     * otherwise, including when no activity is held. Example: no main fragment and a current
     * fragment that exists but is hidden gives true.
     */
    fun canShowFlow(): Boolean {
        val activity = getActivity()
        val mainFragment = activity?.getMainFragment()
        val fragment: Fragment?
        if (mainFragment != null) {
            return false
        } else {
            val activity1 = getActivity() ?: return true
            fragment = activity1.getCurrentFragment()
        }
        if ((fragment != null) && fragment.isVisible) {
            return false
        }
        return true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(lifecycleOwner: LifecycleOwner) {
        // An owner that is not a GKActivity stores a reference to null, so bindEvents() does
        // nothing. Each ON_CREATE replaces the reference and binds a fresh set of subscriptions.
        activityRef = WeakReference(lifecycleOwner as? GKActivity)
        bindEvents()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        runFlowIfEnabled()
    }

    fun getFragmentManager(): FragmentManager? {
        return getActivity()?.supportFragmentManager
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    object ViewIdFilter : Func1<TabRangeValue, Boolean> {
        private fun hasTargetId(event: TabRangeValue): Boolean {
            // Only events whose maxValue equals the iv_close view id reach RefreshOnFlowEvent.
            return event.maxValue == R.id.iv_close
        }

        override fun call(event: TabRangeValue): Boolean {
            return hasTargetId(event)
        }
    }

    object RefreshOnFlowEvent : Action1<TabRangeValue> {
        override fun call(event: TabRangeValue) {
            HomepageWorkFlowHelper.runFlowIfEnabled()
        }
    }

    object RefreshOnCloseEvent : Action1<TabDefaults> {
        override fun call(event: TabDefaults) {
            HomepageWorkFlowHelper.runFlowIfEnabled()
        }
    }

    object RefreshOnSwitchEvent : Action1<IdsPlaceholder> {
        override fun call(event: IdsPlaceholder) {
            HomepageWorkFlowHelper.runFlowIfEnabled()
        }
    }

    object DisableOnEvent : Action1<ChatEmptyMarker> {
        override fun call(event: ChatEmptyMarker) {
            setEnabled(false)
        }
    }

    object EnableOnEvent : Action1<ChatPlaceholder> {
        override fun call(event: ChatPlaceholder) {
            setEnabled(true)
            HomepageWorkFlowHelper.runFlowIfEnabled()
        }
    }

}
