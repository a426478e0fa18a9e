/*
 * Base for dialogs that close three seconds after each resume and complete a shared
 * CompletableSubject when dismissed. Callers get the subject from dismissSignal to wait for the
 * close. onDismiss first disposes a pending timer, so it cannot fire on a closed dialog.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog

import android.content.DialogInterface
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

abstract class TimedDismissDialogFragment : StyledDialogFragment() {

    /**
     * A CompletableSubject completes once; later onComplete calls change nothing, and late
     * subscribers still receive the completion.
     */
    private val completable = CompletableSubject.create()

    private var timerDisposable: Disposable? = null

    override fun onResume() {
        super.onResume()
        startTimer()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        timerDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        completeSubject()
    }

    fun dismissSignal(): CompletableSubject {
        postEmptyEvent()
        return completable
    }

    private fun completeSubject() {
        completable.onComplete()
    }

    private fun startTimer() {
        // Timer errors go to EmptyErrorConsumer instead of the global RxJava error handler.
        timerDisposable = Completable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    dismissAllowingStateLoss()
                }, EmptyErrorConsumer())
    }

    companion object
}
