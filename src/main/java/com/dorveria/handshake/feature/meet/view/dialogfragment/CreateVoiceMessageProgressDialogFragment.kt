/*
 * Shows a non-cancelable progress dialog while a voice message is recorded. onStart turns off
 * cancelling and removes the background dim. onViewReady binds the text view and shows the initial
 * recording label, and callers change the label through logLifecycle.
 */
package com.dorveria.handshake.feature.meet.view.dialogfragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.GKDialogFragment

class CreateVoiceMessageProgressDialogFragment : GKDialogFragment() {

    companion object {

        fun create(): CreateVoiceMessageProgressDialogFragment {
            return CreateVoiceMessageProgressDialogFragment()
        }

    }

    private var messageView: TextView? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_create_voice_message_progress
    }

    override fun clearRootView() {
        super.clearRootView()
        messageView = null
    }

    override fun onStart() {
        super.onStart()
        // The dialog is reached through getDialogOrNull, so when there is no dialog these settings
        // do nothing.
        getDialogOrNull()?.setCancelable(false)
        getDialogOrNull()?.window?.setDimAmount(0f)
    }

    fun logLifecycle(s: String?) {
        // This has no effect before onViewReady or after clearRootView, because messageView is
        // null then.
        messageView?.setText(s)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        messageView = findView(R.id.progress_text_view) as TextView?
        logLifecycle("录音中")
    }

}
