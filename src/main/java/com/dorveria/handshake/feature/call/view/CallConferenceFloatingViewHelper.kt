/*
 * Drives a floating call indicator that stays on screen while a voice call runs outside its
 * dialog. A single shared object holds weak references to the indicator view, its two text views
 * and the hosting activity. As a lifecycle observer, on create it subscribes to call-changed and
 * duration-updated events for that activity's lifecycle. These events hide the indicator when the
 * call ends and refresh its text on each timer tick. initView wires up the indicator and decides
 * its first visibility, and tapping it hides it and reopens the call dialog.
 */
package com.dorveria.handshake.feature.call.view

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dorveria.handshake.R
import com.dorveria.handshake.component.call.model.event.CallConferenceChangedEvent
import com.dorveria.handshake.component.call.model.event.CallDurationUpdatedEvent
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.activity.GKActivity
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.chat.view.dialogfragment.ChatVoiceCallDialogFragment
import com.dorveria.handshake.feature.conference.controller.helper.setVisibilityAnimated
import rx.functions.Action1
import java.lang.ref.WeakReference

object CallConferenceFloatingViewHelper : LifecycleObserver {

    /**
     * Returns the object itself, so callers can reach it through an INSTANCE property.
     */
    val INSTANCE: CallConferenceFloatingViewHelper
        get() = this


    /**
     * Weak references keep this long-lived object from holding a destroyed activity or its views.
     * Each getter below returns null when its reference was never set or has been cleared, and the
     * UI calls then do nothing.
     */
    private var viewRef: WeakReference<View?>? = null
    private var activityRef: WeakReference<GKActivity?>? = null
    private var statusTextRef: WeakReference<TextView?>? = null
    private var durationTextRef: WeakReference<TextView?>? = null

    private val viewGetter: View?
        get() = viewRef?.get()

    private val activityGetter: GKActivity?
        get() = activityRef?.get()

    private val statusTextGetter: TextView?
        get() = statusTextRef?.get()

    private val durationTextGetter: TextView?
        get() = durationTextRef?.get()

    private fun updateUi() {
        val callInfo = CallConferenceHelper.getCurrentCall()
        // Only two status strings are handled: a dialing call shows the duration text and an
        // answered one shows the status text. Any other status, including no current call, hides
        // both but keeps their space.
        when (callInfo?.conferenceStatus) {
            "calling_party_dial" -> {
                durationTextGetter?.visibility = View.VISIBLE
                statusTextGetter?.visibility = View.GONE
            }
            "called_party_answer" -> {
                durationTextGetter?.visibility = View.GONE
                statusTextGetter?.visibility = View.VISIBLE
                // The status text shows the string that CallTimerHandler writes into
                // hxConferenceId.
                statusTextGetter?.text = callInfo?.hxConferenceId
            }
            else -> {
                durationTextGetter?.visibility = View.INVISIBLE
                statusTextGetter?.visibility = View.INVISIBLE
            }
        }
    }

    fun show() {
        updateUi()
        viewGetter?.setVisibilityAnimated(View.VISIBLE)
    }

    fun hide() {
        viewGetter?.setVisibilityAnimated(View.GONE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate(owner: LifecycleOwner) {
        // Owners that are not GKActivity store a null reference, so no subscriptions are made and
        // the fragment lookup in initView finds nothing.
        activityRef = WeakReference(if (owner is GKActivity) owner else null)
        activityGetter?.let { bindRxEvents(it) }
    }

    private fun bindRxEvents(owner: GKActivity) {
        // bindLifecycle ties each stream to the activity, and addSubscription registers it with
        // the activity; errors go to IgnoreThrowableAction.
        owner.addSubscription(
            owner.bindLifecycle(RxBus.observe(CallConferenceChangedEvent::class.java))
                .subscribe(CallEndSubscriber, IgnoreThrowableAction()))

        owner.addSubscription(
            owner.bindLifecycle(RxBus.observe(CallDurationUpdatedEvent::class.java))
                .subscribe(CallAnswerSubscriber, IgnoreThrowableAction()))
    }


    /**
     * Expects onCreate to have run first, since the visibility check below needs the activity; a
     * null view leaves every reference empty.
     */
    fun initView(view: View?) {
        viewRef = WeakReference(view)
        statusTextRef = WeakReference(view?.findViewById<TextView>(R.id.status_text))
        durationTextRef = WeakReference(view?.findViewById<TextView>(R.id.duration_text))
        view?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                hide()
                CallConferenceHelper.getCurrentCall()?.apply {
                    ChatVoiceCallDialogFragment.newInstance(
                        isIncoming = isIncoming,
                        peerUserId = toHxId,
                        conferenceId = conferenceId,
                        status = conferenceStatus,
                        callingPartyUserId = callingPartyUserId,
                        calledPartyUserId = calledPartyUserId
                    ).show("ChatVoiceCallDialogFragment")
                }
            }
        })
        // Hides the indicator when the call dialog for the same peer is already attached, and
        // shows it otherwise. For example, a call to peer A with a dialog for peer A hides it,
        // while no dialog or no activity gives a null peer, which shows it for a call with a
        // non-null toHxId. With no current call, visibility is left unchanged.
        val callInfo = CallConferenceHelper.getCurrentCall()
        if (callInfo != null) {
            val dialogFragment = activityGetter?.supportFragmentManager
                ?.findFragmentByTag("ChatVoiceCallDialogFragment") as? ChatVoiceCallDialogFragment
            if (callInfo.toHxId == dialogFragment?.peerUserId) {
                hide()
            } else {
                show()
            }
        }
    }

    /**
     * Hides the indicator once a conference change leaves no current call.
     */
    private object CallEndSubscriber : Action1<CallConferenceChangedEvent> {
        override fun call(event: CallConferenceChangedEvent?) {
            if (CallConferenceHelper.getCurrentCall() == null) {
                hide()
            }
        }
    }

    /**
     * Runs on every timer tick, so the status text follows the elapsed time.
     */
    private object CallAnswerSubscriber : Action1<CallDurationUpdatedEvent> {
        override fun call(event: CallDurationUpdatedEvent?) {
            updateUi()
        }
    }

}
