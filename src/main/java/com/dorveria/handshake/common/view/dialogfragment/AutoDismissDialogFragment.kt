/*
 * Closes the dialog on its own after a set time: onResume starts a timer bound to the fragment's
 * destruction, and when it fires the dialog is dismissed unless the fragment is paused. onPause
 * cancels that timer and clears the reference, so each resume starts the full countdown again
 * rather than continuing it. The duration comes from the "show_duration" argument, read in
 * readArguments before the timer is started.
 */
package com.dorveria.handshake.common.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.common.model.action.IgnoreThrowableAction
import com.dorveria.handshake.common.model.action.SafeAction
import java.util.concurrent.TimeUnit

/**
 * 自动消失的 DialogFragment
 */
abstract class AutoDismissDialogFragment : ZHRxDialogFragment() {

    private var durationMillis = 3000L
    private var paused = false
    private var timerSubscription: rx.Subscription? = null

    override fun onPause() {
        super.onPause()
        paused = true
        timerSubscription?.unsubscribe()
        timerSubscription = null
    }

    override fun onResume() {
        super.onResume()
        paused = false
        val subscription = bindUntilDestroy(rx.Observable.timer(durationMillis, TimeUnit.MILLISECONDS))
            .subscribe(object : SafeAction<Long>() {
                override fun handle(t: Long?) {
                    if (!paused) {
                        dismissAllowingStateLoss()
                    }
                }
            }, IgnoreThrowableAction())
        timerSubscription = subscription
        addSubscription(subscription)
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        arguments?.let {
            val savedDuration = it.getLong("show_duration")
            // getLong returns 0 for a missing key, so an absent value and an explicit zero both
            // fall back to 3000 ms.
            durationMillis = if (savedDuration == 0L) 3000L else savedDuration
        }
    }

    companion object
}
