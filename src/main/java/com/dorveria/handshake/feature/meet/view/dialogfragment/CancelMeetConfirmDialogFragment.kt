/*
 * Provides the cancel-meet confirmation layout to its base dialog. create passes a new arguments
 * Bundle to putStyle with 0 and then attaches it, so all other behavior comes from the base class.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHRxDialogFragment

/**
 * 用户取消 Meet 确认弹窗
 */
class CancelMeetConfirmDialogFragment : ZHRxDialogFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.dialog_cancel_meet_confirm
    }

    companion object {

        fun create(): CancelMeetConfirmDialogFragment {
            val dialog = CancelMeetConfirmDialogFragment()

            val args = Bundle()

            // 设置样式
            dialog.putStyle(args, 0)

            dialog.arguments = args

            return dialog
        }

    }

}
