/*
 * Asks for microphone use and reports the choice as a Maybe. Tapping the confirm view sets granted
 * to true and dismisses; onDismiss then emits true, or completes empty when the dialog closed any
 * other way. No false value is ever emitted.
 */
package com.dorveria.handshake.feature.spy.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.Maybe
import io.reactivex.functions.Action
import io.reactivex.subjects.MaybeSubject

class RequestMicPermissionDialog : StyledDialogFragment() {
    /**
     * Stays null unless the confirm view is tapped, which is what makes emitResult complete empty.
     */
    private var granted: Boolean? = null
    private val subject: MaybeSubject<Boolean> = MaybeSubject.create()

    override fun getLayoutId() = R.layout.dialog_request_mic_permission

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findView<TextView>(R.id.mic2spy)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                granted = true
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    fun resultMaybe(): Maybe<Boolean> {
        postEmptyEvent()
        // Disposing the returned Maybe closes the dialog if it is still attached; that runs
        // onDismiss, which completes the subject.
        return subject.doOnDispose(object : Action {
            override fun run() {
                if (isAdded) {
                    dismissAllowingStateLoss()
                }
            }
        })
    }

    private fun emitResult() {
        granted?.let { subject.onSuccess(it) } ?: subject.onComplete()
    }

    companion object Factory {
        fun newInstance(): RequestMicPermissionDialog {
            val dialog = RequestMicPermissionDialog()
            val args = Bundle()
            dialog.putStyle(args, 0)
            dialog.arguments = args
            return dialog
        }
    }
}
