/*
 * Lets the user type a problem description and send it as a bug log tied to two hx ids taken from
 * the arguments. On view setup the text field takes focus and the keyboard opens. Submit validates
 * the text and ids, then calls BugLogSender under the fragment lifecycle. Success shows a toast
 * and goes back; errors go to HttpErrorToastHandler. A `sending` flag blocks overlapping
 * submissions.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.app.buglog.BugLogSender
import com.dorveria.handshake.net.model.HttpErrorToastHandler
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.html.KeyboardUtils
import com.dorveria.handshake.common.view.fragment.FDFragment
import com.dorveria.handshake.model5.OkResponse
import rx.functions.Action0
import rx.functions.Action1

class SendBugLogFragment : FDFragment() {

    companion object {

        /**
         * Either id may be null; submit then returns silently after the text check.
         */
        fun newInstance(toHxId: String?, fromHxId: String?): SendBugLogFragment {
            val fragment = SendBugLogFragment()
            val arguments = Bundle()
            arguments.putString("to_hx_id_key", toHxId)
            arguments.putString("from_hx_id_key", fromHxId)
            fragment.setArguments(arguments)
            return fragment
        }
    }

    private var toHxId: String? = null
    private var fromHxId: String? = null
    private var contentEdit: EditText? = null
    private var submitView: TextView? = null
    private var sending: Boolean = false

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        val arguments = arguments ?: return
        toHxId = arguments.getString("to_hx_id_key")
        fromHxId = arguments.getString("from_hx_id_key")
    }

    override fun onInitViews(bundle: Bundle?) {
        super.onInitViews(bundle)
        contentEdit = findView(R.id.content_edit) as EditText?
        submitView = findView(R.id.submit_view) as TextView?
        submitView?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View) {
                val content = contentEdit?.text?.toString()
                submitFeedback(content)
            }
        })
        // Makes the field focusable and focuses it before opening the keyboard, so typing can
        // start at once.
        contentEdit?.isFocusable = true
        contentEdit?.isFocusableInTouchMode = true
        contentEdit?.requestFocus()
        KeyboardUtils.showKeyboard(activity, contentEdit)
    }

    private fun submitFeedback(content: String?) {
        // Null or empty text shows a prompt toast and sends nothing.
        if (content.isNullOrEmpty()) {
            showShortToast("请输入问题描述")
            return
        }
        // Missing or empty ids, or a detached fragment, return silently with no toast.
        val toHxId = this.toHxId ?: return
        val fromHxId = this.fromHxId ?: return
        val context = context ?: return
        if (toHxId.isEmpty() || fromHxId.isEmpty()) return
        sendBugLog(context, toHxId, fromHxId, content)
    }

    private fun sendBugLog(context: Context, toHxId: String, fromHxId: String, content: String) {
        // Repeated taps while a send is in flight are ignored. doAfterTerminate clears the flag
        // after either success or error.
        if (sending) return
        sending = true
        addSubscription(bindToLifecycle(BugLogSender.send(context, toHxId, fromHxId, content))
                .doAfterTerminate(Action0 { sending = false })
                .subscribe(Action1<OkResponse> {
                    // A confirmation toast is shown before leaving the screen.
                    showShortToast("提交成功")
                    goBack()
                }, HttpErrorToastHandler(this)))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_send_bug_log
    }
}
