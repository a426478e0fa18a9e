/*
 * Base dialog that closes itself three seconds after each resume and reports its dismissal through
 * a CompletableSubject. onResume starts a timer that calls dismissDialog on the main thread.
 * onDismiss cancels any pending timer and completes the subject, so subscribers from
 * getDismissSignal learn that the dialog is gone.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.content.DialogInterface
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

abstract class AbsCountdownDialog : ZHBaseDialogFragment() {

    private var timerDisposable: Disposable? = null
    private val dismissSignal: CompletableSubject = CompletableSubject.create()

    companion object {
        const val DURATION_SECONDS = 3
    }

    private fun completeDismissSignal() {
        dismissSignal.onComplete()
    }

    /**
     * Disposing the previous timer first makes each resume restart the count instead of stacking
     * timers; errors are dropped.
     */
    private fun startCountdown() {
        timerDisposable?.dispose()
        timerDisposable = Completable.timer(DURATION_SECONDS.toLong(), TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                dismissDialog()
            }, IgnoreErrorConsumer)
    }

    /**
     * A CompletableSubject completes only once, and late subscribers still receive that
     * completion.
     */
    fun getDismissSignal(): CompletableSubject {
        return dismissSignal
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        timerDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        completeDismissSignal()
    }

    override fun onResume() {
        super.onResume()
        startCountdown()
    }
}
