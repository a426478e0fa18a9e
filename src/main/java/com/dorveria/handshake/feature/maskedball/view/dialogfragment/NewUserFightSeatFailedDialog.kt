/*
 * Tells a new user they failed to get a seat and runs a six-second countdown. Tapping the action
 * area, or letting the countdown finish, posts OutlookFilterEvent with seatId and closes the
 * dialog. The timer is cancelled on tap and in onDestroyHook, so one dialog posts the event
 * through only one path.
 */
package com.dorveria.handshake.feature.maskedball.view.dialogfragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.outlook.event.OutlookFilterEvent

class NewUserFightSeatFailedDialog : RxDialogFragment() {

    private var seatId: Int = 0
    private var message: String? = null

    private var messageView: TextView? = null
    private var actionLayout: ConstraintLayout? = null
    private var countdownView: TextView? = null

    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.new_user_fight_seat_failed_dialog_fragment
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        // A missing seat-id reads as 0, and that 0 is still posted in the event.
        seatId = arguments?.getInt("seat-id") ?: 0
        message = arguments?.getString("message")
    }

    override fun onDestroyHook() {
        super.onDestroyHook()
        // Stops the timer, so onFinish cannot post the event or call dismiss after the fragment is
        // destroyed.
        countDownTimer?.cancel()
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        dialog?.let {
            val window = it.window
            window?.let {
                val layoutParams = window.attributes
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height =  ViewGroup.LayoutParams.WRAP_CONTENT
                window.setGravity(Gravity.CENTER)
            }
        }

        messageView = findView(R.id.message_view)
        actionLayout = findView(R.id.action_layout)
        countdownView = findView(R.id.countdown_text_view)

        messageView?.setText(message)
        actionLayout?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(i: Int, view: View?) {
                // Cancelling first stops onFinish from posting a second OutlookFilterEvent after
                // the tap has posted one.
                countDownTimer?.cancel()
                RxBus.post(OutlookFilterEvent(seatId))
                dismiss()
            }
        }
        )

        // Cancels any earlier timer before replacing it, so rebuilding the content never leaves
        // two countdowns running.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(6 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // The integer division drops the remainder. For example, 4300 ms remaining shows (
                // 4 ).
                countdownView?.text = "( " + millisUntilFinished / 1000 + " )"
            }

            override fun onFinish() {
                RxBus.post(OutlookFilterEvent(seatId))
                dismiss()
            }
        }
        countDownTimer?.start()
    }

    companion object Factory {

        fun newInstance(seatId: Int, message: String?): NewUserFightSeatFailedDialog {
            val fragment = NewUserFightSeatFailedDialog()
            val arguments = Bundle()
            arguments.putInt("seat-id", seatId)
            arguments.putString("message", message)
            fragment.arguments = arguments
            return fragment
        }
    }
}
