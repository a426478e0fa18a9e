/*
 * Reuses OrderTopicProgressDialog as a progress dialog for sending a picture. It only replaces the
 * text of the R.id.text view, after the parent has finished setting up the view.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.widget.TextView

import com.dorveria.handshake.R
import com.dorveria.handshake.feature.order.view.dialogfragment.OrderTopicProgressDialog

class SendPictureProgressDialogFragment : OrderTopicProgressDialog() {

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)

        findView<TextView>(R.id.text)?.apply {
            text = "正在发送图片"
        }
    }

    companion object Factory {

        fun newInstance(): SendPictureProgressDialogFragment {
            // Unlike the sibling dialogs, this sets no arguments bundle and no style.
            return SendPictureProgressDialogFragment()
        }
    }
}
