/*
 * Shows one call, keyed by the conferenceId read from the arguments, and keeps itself in step with
 * CallConferenceHelper's current call. Two lifecycle-bound bus subscriptions re-check that call:
 * duration events refresh the answered display, and conference changes either refresh it or close
 * the screen. Hang-up and clearViews both act on the helper's current call, so every check
 * compares its conferenceId with this screen's. When the views are torn down while that call is
 * still current, the floating view is shown.
 */
package com.dorveria.handshake.feature.chat.view.dialogfragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.component.call.model.event.CallConferenceChangedEvent
import com.dorveria.handshake.component.call.model.event.CallDurationUpdatedEvent
import com.dorveria.handshake.feature.call.controller.CallConferenceHelper
import com.dorveria.handshake.feature.call.view.CallConferenceFloatingViewHelper
import rx.functions.Action1

/**
 * The screen of a one-to-one voice call: it shows how long the call has run once answered, and
 * hangs it up. It closes itself when the call ends; left while the call is on, the call shows in the
 * floating window.
 */
class ChatVoiceCallDialogFragment : RxDialogFragment() {

    /** The chat id of the user at the other end of the call. */
    var peerUserId: String? = null
        private set

    /**
     * Compared with the current call's conferenceId everywhere. If it is null and there is no
     * current call, both sides are null and count as equal, so the screen stays open.
     */
    private var conferenceId: String? = null

    /**
     * Nulled in clearViews so that late bus events reach no view; every use goes through a safe
     * call.
     */
    private var durationView: TextView? = null

    override fun getLayoutId(): Int = R.layout.dialog_fragment_chat_voice_call

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        peerUserId = arguments?.getString(KEY_PEER_USER_ID)
        conferenceId = arguments?.getString(KEY_CONFERENCE_ID)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        durationView = findViewById(R.id.voice_call_duration_text)
        // Hangs up first and then closes; dismissAllowingStateLoss lets the close go through even
        // after the fragment's state has been saved.
        findViewById<View>(R.id.voice_call_hang_up_button)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                CallConferenceHelper.hangUp()
                dismissAllowingStateLoss()
            }
        })
        // Each duration event re-reads the current call rather than using the event's contents;
        // errors go to IgnoreThrowableAction.
        addSubscription(bindLifecycle(RxBus.observe(CallDurationUpdatedEvent::class.java))
            .subscribe(Action1 { updateDuration() }, IgnoreThrowableAction()))
        addSubscription(bindLifecycle(RxBus.observe(CallConferenceChangedEvent::class.java))
            .subscribe(Action1 {
                // Example: this screen holds "c1". If the current call becomes "c2", or there is
                // no call (null), the screen closes. If it is still "c1", only the display is
                // refreshed.
                if (CallConferenceHelper.getCurrentCall()?.conferenceId != conferenceId) {
                    dismissAllowingStateLoss()
                } else {
                    updateDuration()
                }
            }, IgnoreThrowableAction()))
        // Run once at setup, so the visibility is right before any event arrives.
        updateDuration()
    }

    private fun updateDuration() {
        val call = CallConferenceHelper.getCurrentCall()
        // Answered only when the current call is this screen's and its status is exactly
        // "called_party_answer"; any other status, another call or no call counts as not answered.
        val answered = call != null && call.conferenceId == conferenceId && call.conferenceStatus == "called_party_answer"
        // INVISIBLE rather than GONE keeps the view's space in the layout, so nothing shifts when
        // the call is answered.
        durationView?.visibility = if (answered) View.VISIBLE else View.INVISIBLE
        durationView?.text = if (answered) call?.hxConferenceId else null
    }

    override fun clearViews() {
        super.clearViews()
        durationView = null
        // Left while its call is on, the call goes on in the floating window.
        if (CallConferenceHelper.getCurrentCall()?.conferenceId == conferenceId) {
            CallConferenceFloatingViewHelper.show()
        }
    }

    /** Shows this screen under tag. */
    fun show(tag: String) = postEvent(tag, false)

    companion object {
        private const val KEY_INCOMING = "is-incoming"
        private const val KEY_PEER_USER_ID = "peer-user-id"
        private const val KEY_CONFERENCE_ID = "conference-id"
        private const val KEY_STATUS = "status"
        private const val KEY_CALLING_PARTY_USER_ID = "calling-party-user-id"
        private const val KEY_CALLED_PARTY_USER_ID = "called-party-user-id"

        // Packs the arguments under the companion keys; readArguments reads the peer and
        // conference ids back by the same keys, so a key changed in one place must change in both.
        fun newInstance(
            isIncoming: Boolean,
            peerUserId: String?,
            conferenceId: String?,
            status: String?,
            callingPartyUserId: String?,
            calledPartyUserId: String?
        ): ChatVoiceCallDialogFragment {
            val fragment = ChatVoiceCallDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_INCOMING, isIncoming)
            bundle.putString(KEY_PEER_USER_ID, peerUserId)
            bundle.putString(KEY_CONFERENCE_ID, conferenceId)
            bundle.putString(KEY_STATUS, status)
            bundle.putString(KEY_CALLING_PARTY_USER_ID, callingPartyUserId)
            bundle.putString(KEY_CALLED_PARTY_USER_ID, calledPartyUserId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
