/*
 * Shows a non-cancelable message in a dialog sized to three quarters of the screen width. The text
 * is kept in a field so it can be given before the view exists: onCreateContent finds the view and
 * applies the stored text, and clearViews drops the view reference.
 */
package com.dorveria.handshake.common.view.dialogfragment

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils

class MessageDialogFragment : RxDialogFragment() {

    private var messageView: TextView? = null
    private var message: String? = null

    override fun clearViews() {
        super.clearViews()
        messageView = null
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        messageView = findView(R.id.message)
        showMessage(message)
    }

    /**
     * Stores the text only; it appears on screen at the next onCreateContent or showMessage call.
     */
    fun logLifecycle(message: String?) {
        this.message = message
    }

    fun showMessage(message: String?) {
        this.message = message
        messageView?.text = this.message
    }

    override fun onStart() {
        super.onStart()

        dialog?.setCancelable(false)
        dialog?.window?.setLayout((DisplayUtils.getScreenWidth() * 0.75).toInt(),
                LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun getLayoutId() = R.layout.dialog_fragment_show_message

    companion object {
        fun newInstance() = MessageDialogFragment()
    }
}
