/*
 * Provides the mentor refund-rejection confirmation layout to its base dialog. create attaches a
 * new arguments Bundle after putStyle with 0 has received it.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

/**
 * 行家拒绝退款确认
 */
class MentorRefundMeetConfirmDialogFragment : ZHRxDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_mentor_refund_meet_confirm
    }


    companion object{

        fun create(): MentorRefundMeetConfirmDialogFragment {
            val dialog = MentorRefundMeetConfirmDialogFragment()

            val args = Bundle()

            // 设置样式
            dialog.putStyle(args, 0)

            dialog.arguments = args

            return dialog
        }

    }

}
