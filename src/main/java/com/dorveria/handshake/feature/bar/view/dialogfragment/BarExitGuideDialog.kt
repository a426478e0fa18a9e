/*
 * Shows a full-width, centred confirmation dialog whose cancel and confirm buttons record false or
 * true and then dismiss it. Every dismissal runs onDismiss, which hands the recorded answer to a
 * MaybeSubject: success with the value if a button was tapped, otherwise completion with no value.
 * Callers get that subject from observeResult; because a MaybeSubject keeps its terminal event,
 * subscribing after the dialog closes still delivers it.
 */
package com.dorveria.handshake.feature.bar.view.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import io.reactivex.subjects.MaybeSubject

class BarExitGuideDialog : RxDialogFragment() {

    private val subject: MaybeSubject<Boolean> by lazy { MaybeSubject.create<Boolean>() }

    /**
     * Null until a button is tapped; dismissing any other way leaves it null.
     */
    private var result: Boolean? = null

    private fun notifyResult() {
        // The return inside this inline lambda leaves notifyResult, so onComplete runs only when
        // no button set a result.
        result?.also {
            subject.onSuccess(it)
            return
        }
        subject.onComplete()
    }

    fun observeResult(): MaybeSubject<Boolean> {
        postEmptyEvent()
        return subject
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        dialog?.window?.also {
            it.attributes.also { lp ->
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            it.setGravity(Gravity.CENTER)
        }

        cancelButton = findViewById(R.id.cancelButton)
        cancelButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                result = false
                dismiss()
            }
        })

        confirmButton = findViewById(R.id.confirmButton)
        confirmButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                result = true
                dismiss()
            }
        })
    }

    private var cancelButton: TextView? = null

    private var confirmButton: TextView? = null

    override fun getLayoutId() = R.layout.layout_bar_exit_guide

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notifyResult()
    }

    companion object {

        fun createInstance(): BarExitGuideDialog {
            return BarExitGuideDialog()
        }
    }
}
