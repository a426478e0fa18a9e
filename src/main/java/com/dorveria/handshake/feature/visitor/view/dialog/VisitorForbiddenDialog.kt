/*
 * Shows a notice with one OK button and reports through a Maybe whether it was acknowledged.
 * Tapping OK stores true and dismisses. Any other close leaves the result null, so onDismiss
 * completes the subject without a value. getResult wraps the subject so that disposing the
 * subscription closes the dialog if it is still added.
 */
package com.dorveria.handshake.feature.visitor.view.dialog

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

class VisitorForbiddenDialog : StyledDialogFragment() {
    /**
     * Only ever set to true. Null means the dialog was closed some other way than OK.
     */
    private var result: Boolean? = null

    private val resultSubject: MaybeSubject<Boolean> = MaybeSubject.create()

    private fun emitResult() {
        result?.let {
            resultSubject.onSuccess(it)
        } ?: run {
            resultSubject.onComplete()
        }
    }

    /**
     * Returns a Maybe that emits true or completes empty. Disposing it dismisses the fragment
     * while isAdded is true.
     */
    fun getResult(): Maybe<Boolean> {
        postEmptyEvent()
        return resultSubject.doOnDispose(
            object : Action {
                override fun run() {
                    if (isAdded) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        )
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.text_view_ok).setOnClickListener(object :
            GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                result = true
                dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Emits the stored result once per dialog. Any later terminal calls are ignored by the
     * subject.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_visitor_forbidden
    }

    companion object Factory {

        fun create(): VisitorForbiddenDialog {
            val dialog = VisitorForbiddenDialog()
            // The style is written into the new bundle before it is attached as the fragment's
            // arguments.
            val arguments = Bundle().apply {
                dialog.putStyle(this, 0)
            }
            dialog.arguments = arguments
            return dialog
        }
    }
}
