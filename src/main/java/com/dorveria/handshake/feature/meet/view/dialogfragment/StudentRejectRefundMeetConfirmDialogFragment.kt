/*
 * Shows the student's reject-refund confirmation dialog. Only the layout is chosen here; all
 * behavior comes from ZHRxDialogFragment.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle

import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

class StudentRejectRefundMeetConfirmDialogFragment : ZHRxDialogFragment() {

    override fun getLayoutResId(): Int = R.layout.dialog_student_reject_refund_meet_confirm

    companion object Factory {

        fun newInstance(): StudentRejectRefundMeetConfirmDialogFragment {
            val fragment = StudentRejectRefundMeetConfirmDialogFragment()
            val arguments = Bundle()
            // putStyle records STYLE_NORMAL in the otherwise empty bundle before it is attached as
            // the arguments.
            fragment.putStyle(arguments, STYLE_NORMAL)
            fragment.arguments = arguments
            return fragment
        }
    }
}
