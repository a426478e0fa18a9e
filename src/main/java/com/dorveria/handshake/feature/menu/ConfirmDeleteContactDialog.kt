/*
 * Bottom-anchored confirmation dialog that reports the user's choice as a Maybe. getResultSingle
 * shows the dialog and returns a MaybeSubject; each button stores true or false in mResult and
 * dismisses; onDismiss then emits the stored outcome. A dismissal without a button press leaves
 * mResult null, so the Maybe completes with no value.
 */
package com.dorveria.handshake.feature.menu

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment
import io.reactivex.subjects.MaybeSubject
import io.reactivex.Maybe

class ConfirmDeleteContactDialog : StyledDialogFragment() {

    companion object {
        fun create(): ConfirmDeleteContactDialog {
            return ConfirmDeleteContactDialog()
        }
    }

    private val mResultSubject = MaybeSubject.create<Boolean>()
    private var mResult: Boolean? = null

    fun getResultSingle(): Maybe<Boolean> {
        // The subject keeps its single terminal result, so a subscriber that arrives after the
        // dialog has closed still receives the outcome.
        showDialog()
        return mResultSubject
    }

    override fun getLayoutId(): Int = R.layout.dialog_confirm_delete_contact

    override fun onCreateContent(savedInstanceState: Bundle?) {
        (findView(R.id.delete_button) as TextView?)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                mResult = true
                dismissAllowingStateLoss()
            }
        })
        (findView(R.id.cancel_button) as TextView?)?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, v: View?) {
                mResult = false
                dismissAllowingStateLoss()
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notifyResult()
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; it stretches to full width,
        // wraps its height and sits at the bottom of the screen.
        dialog?.window?.apply {
            val windowParams = attributes
            windowParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            windowParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
            windowParams.gravity = Gravity.BOTTOM
            attributes = windowParams
        }
    }

    /**
     * A choice that was recorded becomes onSuccess; null, meaning the dialog closed without a
     * button, becomes onComplete, so callers must treat an empty Maybe as no decision.
     */
    private fun notifyResult() {
        mResult?.let {
            mResultSubject.onSuccess(it)
        } ?: run {
            mResultSubject.onComplete()
        }
    }

}
