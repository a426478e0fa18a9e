/*
 * Shows a centered dialog for non-VIP users who reach the recording limit, with a message supplied
 * by the caller. newInstance puts the message into arguments, and readArguments copies it into
 * responseText. onCreateContent then sizes the window, sets the text and wires two buttons. The
 * invite button opens the privilege introduction page in a BrowserFragment through its show event
 * and closes this dialog. The close button only dismisses.
 */
package com.dorveria.handshake.feature.moment.view.dialogfragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.RxDialogFragment
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.WebUrlBuilder

class NotVipRecordMomentLimitGuideDialog : RxDialogFragment(){

    private var openInviteButton: TextView? = null

    private var closeButton: TextView? = null

    private var messageView: TextView? = null

    /**
     * Caller-supplied message. When it is null, the message view gets null text, which a TextView
     * shows as empty.
     */
    private var responseText: String? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_not_vip_record_moment_limit_guide
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        responseText = arguments?.getString("not_vip_record_limit_response_str")
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {

        val window: Window? = dialog?.window
        window?.run {
            val params: WindowManager.LayoutParams = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        }
        messageView = findView(R.id.view_record_message)
        messageView?.text = responseText

        openInviteButton = findView(R.id.view_open_invite)
        openInviteButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                // The browser fragment is not added here. postShowEvent hands it off for display,
                // and this dialog is dismissed right after.
                val url: String = WebUrlBuilder.buildPrivilegeUrl("introduction")
                val createInviteFragment = BrowserFragment.newInstance(
                        url,
                        "邀请好友得特权")
                createInviteFragment.postShowEvent()
                dismiss()
            }
        })

        closeButton = findView(R.id.view_close)
        closeButton?.setOnClickListener(object : GKOnClickListener() {
            override fun onViewClicked(viewId: Int, view: View?) {
                dismiss()
            }
        })

    }

    companion object {
        /**
         * The parameter may be null. The key written here must match the one readArguments reads,
         * or the message stays empty.
         */
        fun newInstance(record_limit_response: String?): NotVipRecordMomentLimitGuideDialog {
            val dialog = NotVipRecordMomentLimitGuideDialog()
            val bundle = Bundle()
            bundle.putString("not_vip_record_limit_response_str", record_limit_response)
            dialog.arguments = bundle
            return dialog
        }
    }
}
