/*
 * Shows a progress dialog whose message can be set before or after its view exists. The text is
 * kept in a field and copied into the view in onViewReady, so a message set earlier still appears;
 * onStart makes the dialog non-cancelable and sizes it to 75% of the screen width.
 */
package com.dorveria.handshake.common.view.dialogfragment

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.DisplayUtils as ScreenUtils

class BaseProgressDialog : GKDialogFragment() {

    private var messageView: TextView? = null
    private var message: String? = null

    override fun getLayoutResId(): Int = R.layout.view_dialogfragment_progress

    override fun clearRootView() {
        super.clearRootView()
        messageView = null
    }

    fun setMessage(text: String?) {
        message = text
    }

    fun updateMessage(message: String?) {
        this.message = message
        messageView?.text = message
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        messageView = findViewById(R.id.progress_content) as TextView?
        updateMessage(message)
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCancelable(false)
        dialog?.window?.setLayout((ScreenUtils.getScreenWidth() * 0.75).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {

        fun create() = BaseProgressDialog()
    }
}
