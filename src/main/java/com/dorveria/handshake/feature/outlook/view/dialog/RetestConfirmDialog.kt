/*
 * Shows a cancel/confirm dialog and reports the choice through a Maybe. Confirm yields true and
 * cancel yields false. A dismissal with no button press completes empty. The click handlers only
 * record the answer and dismiss, and onDismiss turns that answer into the single signal on the
 * subject.
 */
package com.dorveria.handshake.feature.outlook.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.ZHBaseDialogFragment
import io.reactivex.Maybe
import io.reactivex.subjects.MaybeSubject

class RetestConfirmDialog : ZHBaseDialogFragment() {

    private var answer: Boolean? = null

    /**
     * A MaybeSubject takes only one terminal signal, so only the first dismissal reaches
     * subscribers and later onSuccess or onComplete calls are ignored.
     */
    private val resultSubject: MaybeSubject<Boolean> = MaybeSubject.create()
    val result: Maybe<Boolean>
        get() {
            dismissAndNotify()
            return resultSubject
        }

    /**
     * answer stays null unless a button set it; a dismissal without a button press therefore calls
     * onComplete and delivers no value.
     */
    private fun emitResult() {
        answer?.let {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_retest_confirm
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        /// 取消按钮
        (findViewById(R.id.button_cancel) as TextView).setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                answer = false
                dismiss()
            }
        })
        /// 确定按钮
        (findViewById(R.id.button_confirm) as TextView).setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View?) {
                answer = true
                dismiss()
            }
        })
    }

    /**
     * Emitting after super.onDismiss means every way the dialog closes, button or not, ends in
     * emitResult.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    companion object Factory {
        fun create(): RetestConfirmDialog {
            return RetestConfirmDialog()
        }
    }
}
