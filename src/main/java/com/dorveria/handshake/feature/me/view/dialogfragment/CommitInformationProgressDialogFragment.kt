/*
 * Reuses the OrderTopicProgressDialog progress dialog and, after the parent has set up its view,
 * swaps the message text for "正在提交资料" (submitting information).
 * BaseUpdateUserInfoFragment.performSave creates and shows it while a profile save runs.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.feature.order.view.dialogfragment.OrderTopicProgressDialog

class CommitInformationProgressDialogFragment : OrderTopicProgressDialog() {

    companion object {
        fun create(): CommitInformationProgressDialogFragment {
            return CommitInformationProgressDialogFragment()
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        findViewById<TextView>(R.id.text_view_progress_message)?.apply {
            text = "正在提交资料"
        }
    }
}
