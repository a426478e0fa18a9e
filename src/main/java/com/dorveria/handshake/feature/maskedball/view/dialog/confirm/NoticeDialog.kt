/*
 * Fixed-text notice with a single confirm button. It takes no data from the caller, so newInstance
 * puts only style and width into the arguments. The message view shows the
 * masked_ball_apply_notice string resource. onStart turns off cancelling, so back presses and
 * outside touches do not close the dialog.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.confirm

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.TextViewUtils
import com.dorveria.handshake.common.view.dialogfragment.ResultDialogFragment

class NoticeDialog : ResultDialogFragment() {

    companion object {

        fun newInstance(): NoticeDialog {
            val dialog = NoticeDialog()
            val bundle = Bundle()
            dialog.putStyleAndWidth(bundle, 0, 0.83f)
            dialog.arguments = bundle
            return dialog
        }
    }

    private var messageView: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_masked_ball_notice
    }

    override fun getConfirmButtonId(): Int {
        return R.id.btn_ok
    }

    /**
     * Releases the message view together with the references cleared by the parent.
     */
    override fun clearViews() {
        super.clearViews()
        messageView = null
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        messageView = findView(R.id.tv_text) as TextView?
        TextViewUtils.setTextRes(messageView, R.string.masked_ball_apply_notice)
    }

    override fun onStart() {
        super.onStart()

        val dialog = dialog
        dialog?.setCancelable(false)
    }
}
