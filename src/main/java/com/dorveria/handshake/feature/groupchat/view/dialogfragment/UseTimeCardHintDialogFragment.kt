/*
 * Shows a hint bar along the bottom of the screen, with no dimming, that closes when any of its
 * three option areas is tapped or by itself after five seconds. onCreateContent wires the taps and
 * narrows the background, onStart sizes and places the window, and onResume starts the timer once.
 * onDismiss cancels the timer so it cannot fire after the dialog has gone.
 */
package com.dorveria.handshake.feature.groupchat.view.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import androidx.constraintlayout.widget.ConstraintSet

class UseTimeCardHintDialogFragment : RxDialogFragment() {

    private var timer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_use_time_card_hint
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        arguments?.getBoolean(EXTRA_IS_AUDIBLE_OR_OPEN_TOPIC)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.openTopicGroup)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                dismissAllowingStateLoss()
            }
        })
        findViewById<View>(R.id.audibleTopicGroup)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                dismissAllowingStateLoss()
            }
        })
        findViewById<View>(R.id.noAudioVoiceGroup)?.setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                dismissAllowingStateLoss()
            }
        })
        (findViewById(R.id.layout) as ConstraintLayout?)?.let { layout ->
            ConstraintSet().let { constraintSet ->
                constraintSet.clone(layout)
                // The background view is limited to 75% of the layout's width, e.g. a 1080 px
                // layout gives 810 px.
                constraintSet.constrainPercentWidth(R.id.background, 0.75F)
                constraintSet.applyTo(layout)
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (timer == null) {
            // Five seconds in one-second steps. The ticks do nothing and only onFinish acts. The
            // null check stops later resumes from starting a second timer.
            timer = object : CountDownTimer(5000, 1000) {
                override fun onFinish() {
                    dismissAllowingStateLoss()
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }
            timer?.start()
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            // Full width, wrapped height and bottom gravity make the dialog a bar along the bottom
            // edge. A dim amount of 0 keeps the screen behind it at full brightness.
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
            it.setDimAmount(0F)
        }
    }

    companion object {

        private const val EXTRA_IS_AUDIBLE_OR_OPEN_TOPIC = "is-audible-or-open-topic"

        fun newInstance(isAudibleOrOpenTopic: Boolean): UseTimeCardHintDialogFragment {
            val fragment = UseTimeCardHintDialogFragment()
            val bundle = Bundle()
            // The flag is stored under the same key that readArguments reads.
            bundle.putBoolean(EXTRA_IS_AUDIBLE_OR_OPEN_TOPIC, isAudibleOrOpenTopic)
            fragment.arguments = bundle
            return fragment
        }
    }
}
