/*
 * Success dialog that shows the received coupon count, styled from string resources, and closes
 * itself three seconds after each resume. onResume starts the timer, and onDismiss disposes it and
 * completes dismissSignal, so a pending timer does not call dismissDialog after the dialog has
 * been dismissed.
 */
package com.dorveria.handshake.feature.visitor.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.CompletableSubject
import java.util.concurrent.TimeUnit

class ReceiveCouponSuccessDialog : ZHBaseDialogFragment() {

    override fun getLayoutResId(): Int = R.layout.dialog_receive_coupon_success

    /**
     * Completes on dismissal and carries no value, only the fact that the dialog closed.
     */
    private val dismissSignal: CompletableSubject = CompletableSubject.create()
    private var timerDisposable: Disposable? = null

    companion object {}

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Null when there are no arguments, which leaves both text views empty.
        val count = arguments?.getInt("num_key")
        findViewById<TextView>(R.id.tv_coupon_num).text = count?.let {
            val title = String.format(getString(R.string.coupon_num), it)
            val titleSpanString = SpannableString(title)
            // The span is applied only while a context is attached; otherwise the plain string is
            // shown.
            context?.run {
                titleSpanString.setSpan(
                    TextAppearanceSpan(this, R.style.TextAppearance_Pic_iOS9),
                    0,
                    title.length - 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }
            titleSpanString
        }
        findViewById<TextView>(R.id.tv_content).text = count?.let {
            String.format(getString(R.string.coupon_num_intro), it)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        timerDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        signalDismissed()
    }

    private fun signalDismissed() {
        dismissSignal.onComplete()
    }

    override fun onResume() {
        super.onResume()
        startAutoDismiss()
    }

    // Closes the dialog on its own after three seconds.
    private fun startAutoDismiss() {
        // Drops any earlier timer so that repeated resumes keep a single countdown.
        timerDisposable?.dispose()
        timerDisposable = Completable.timer(
            3,
            TimeUnit.SECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dismissDialog()
            }, IgnoreErrorConsumer)
    }

    /**
     * Swallows timer errors so they are not passed on to RxJava's global error handler.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable> {

        override fun accept(t: Throwable) {
        }
    }

}
