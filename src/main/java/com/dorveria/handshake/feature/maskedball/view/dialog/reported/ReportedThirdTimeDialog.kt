/*
 * Dialog built the same way as the second-time variant but with the layout
 * dialog_masked_ball_reported_third_time. The caller's message and action label are stored in the
 * arguments, copied into fields in readArguments and shown by onCreateContent. Clicking the action
 * view dismisses the dialog. onStart centres the window.
 */
package com.dorveria.handshake.feature.maskedball.view.dialog.reported

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.GKOnClickListener
import com.dorveria.handshake.common.view.dialogfragment.StyledDialogFragment

class ReportedThirdTimeDialog : StyledDialogFragment() {
    companion object {

        fun newInstance(
            message: String,
            actionText: String
        ): ReportedThirdTimeDialog {
            return ReportedThirdTimeDialog().apply {
                val bundle = Bundle()
                putStyleAndWidth(bundle, 0, 0.9f)
                bundle.putString(KEY_MESSAGE, message)
                bundle.putString(KEY_ACTION_TEXT, actionText)
                arguments = bundle
            }
        }

        private const val KEY_MESSAGE = "message"
        private const val KEY_ACTION_TEXT = "action_text"
    }

    private var message: String? = null
    private var actionText: String? = null

    private var messageView: TextView? = null
    private var actionView: TextView? = null

    override fun getLayoutId() = R.layout.dialog_masked_ball_reported_third_time

    override fun clearViews() {
        super.clearViews()

        messageView = null
        actionView = null
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)

        // If the arguments are missing, both strings stay null and the views are left empty.
        message = arguments?.getString(KEY_MESSAGE)
        actionText = arguments?.getString(KEY_ACTION_TEXT)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        messageView = findView(R.id.tv_message) as TextView?
        actionView = findView(R.id.tv_action) as TextView?

        messageView?.text = message

        actionView?.run {
            text = actionText
            setOnClickListener(object : GKOnClickListener() {
                override fun onViewClicked(v: Int, view: View) {
                    // dismissAllowingStateLoss lets the dialog close even after the host's state
                    // has been saved, instead of throwing.
                    dismissAllowingStateLoss()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()

        // The LayoutParams are assigned back after the edit, because changing them in place does
        // not update the window's layout.
        dialog?.window?.run {
            attributes?.let {
                it.gravity = Gravity.CENTER
            }
            attributes = attributes
        }
    }
}
