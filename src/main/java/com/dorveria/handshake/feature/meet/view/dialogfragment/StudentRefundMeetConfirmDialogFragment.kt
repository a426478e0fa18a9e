/*
 * Shows the student's refund confirmation dialog. Only the layout is chosen here; every behavior
 * comes from ZHRxDialogFragment.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle

import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

class StudentRefundMeetConfirmDialogFragment : ZHRxDialogFragment() {

    override fun getLayoutResId(): Int = R.layout.dialog_student_refund_meet_confirm

    companion object Factory {

        fun newInstance(): StudentRefundMeetConfirmDialogFragment {
            val fragment = StudentRefundMeetConfirmDialogFragment()
            val arguments = Bundle()
            // putStyle records STYLE_NORMAL in the otherwise empty bundle before it becomes the
            // fragment's arguments.
            fragment.putStyle(arguments, STYLE_NORMAL)
            fragment.arguments = arguments
            return fragment
        }
    }
}
