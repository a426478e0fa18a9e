/*
 * Asks the user whether to go listen in other rooms while waiting for their own session to start,
 * and reports the choice as a Maybe. Button taps store a Boolean and dismiss the dialog. onDismiss
 * then terminates the subject with that value, or completes it empty when the dialog closed
 * without a tap. Disposing the Maybe closes the dialog.
 */
package com.dorveria.handshake.feature.guide

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.BaseDialogFragment
import io.reactivex.Maybe
import io.reactivex.functions.Action
import io.reactivex.subjects.MaybeSubject

class Guide2ListenDialog : BaseDialogFragment() {

    private val subject = MaybeSubject.create<Boolean>()

    private var result: Boolean? = null

    private fun emitResult() {
        // A MaybeSubject accepts only its first terminal event, so a second dismiss cannot emit a
        // different result.
        result?.let { subject.onSuccess(it) } ?: subject.onComplete()
    }

    fun observeResult(): Maybe<Boolean> {
        prepare()
        // prepare runs before the Maybe is returned. Disposing the subscription dismisses the
        // dialog only while the fragment is still added.
        return subject.doOnDispose(Action { if (isAdded) dismissAllowingStateLoss() })
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        dialog?.setCanceledOnTouchOutside(false)
        (findView(R.id.text_view_confirm) as TextView?)?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                result = false
                dismissAllowingStateLoss()
            }
        })
        (findView(R.id.text_view_cancel) as TextView?)?.setOnClickListener(object: GKOnClickListener() {
            override fun onViewClicked(id: Int, view: View) {
                result = true
                dismissAllowingStateLoss()
            }
        })
        // Whole minutes are obtained by integer division, so 150000 ms gives 150 s and then 2.
        // Missing arguments give 0.
        val minute = (arguments?.getLong(ARG_2_START_MILLS)?.div(1000) ?: 0L) / 60
        (findView(R.id.text_view_message) as TextView?)?.text = "距离开麦还有$minute" + "分钟\n先去其他房间听听吧"
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        emitResult()
    }

    override fun getLayoutRes() = R.layout.dialog_fragment_listen_2_guide


    companion object {

        private const val ARG_2_START_MILLS = "left_2_start_mills"

        fun newInstance(left2StartMills: Long): Guide2ListenDialog {
            val fragment = Guide2ListenDialog()
            val bundle = Bundle()
            // The bundle is first passed to initArguments, then the remaining time is added before
            // it is set as the arguments.
            fragment.initArguments(bundle, 0)
            bundle.putLong(ARG_2_START_MILLS, left2StartMills)
            fragment.arguments = bundle
            return fragment
        }
    }

}
