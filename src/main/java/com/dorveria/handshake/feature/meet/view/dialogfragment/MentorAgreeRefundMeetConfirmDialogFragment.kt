/*
 * Provides the layout of the mentor refund-approval confirmation to its base dialog. create passes
 * a fresh arguments Bundle to putStyle with 0 before attaching it, and all other behavior comes
 * from the base class.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

/**
 * 退款处理通过确认弹窗
 */
class MentorAgreeRefundMeetConfirmDialogFragment : ZHRxDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_mentor_agree_refund_meet_confirm
    }

    companion object {

        fun create(): MentorAgreeRefundMeetConfirmDialogFragment {
            val dialog = MentorAgreeRefundMeetConfirmDialogFragment()

            val args = Bundle()

            // 设置样式
            dialog.putStyle(args, 0)

            dialog.arguments = args

            return dialog
        }

    }

}
