/*
 * Asks the user to confirm unbinding and, on confirm, posts a TextEvent carrying the unbind type
 * on RxBus. The type goes from newInstance into the "unbind_type" argument, readArguments copies
 * it into the field, onCreateContent uses it to pick the message, and onConfirmClick sends it.
 * onDestroyHook clears the field.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment
import com.dorveria.handshake.events.TextEvent

class UnbindConfirmDialogFragment : ZHDialogFragment() {
    companion object {
        /**
         * unbindType may be null; it is stored unchanged and later both picks the message and
         * fills the posted event.
         */
        fun newInstance(unbindType: String?): UnbindConfirmDialogFragment {
            val args = Bundle()
            args.putString("unbind_type", unbindType)

            val result = UnbindConfirmDialogFragment()
            result.putStyle(args, 0)
            result.arguments = args
            return result
        }
    }

    private var unbindType: String? = null

    private var titleView: TextView? = null

    override fun onDestroyHook() {
        super.onDestroyHook()
        // After this point, a confirm would post a TextEvent whose type is null.
        unbindType = null
    }

    override fun clearViews() {
        super.clearViews()
        titleView = null
    }

    override fun onConfirmClick() {
        super.onConfirmClick()
        // Posted after the base confirm handling; the event carries the same string given to
        // newInstance.
        RxBus.post(TextEvent(unbindType))
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        unbindType = arguments?.getString("unbind_type")
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        titleView = findView(R.id.tv_title) as TextView?
        val content = if (unbindType == "手机号") "解绑后您将会退出登录\n并且无法再登录此账号" else "解绑后您将无法再登录此账号"
        setMessage(content)
        // The title is fixed text and does not depend on any argument.
        titleView?.text = "您确定要解绑吗？"
    }

    override fun getLayoutId(): Int = R.layout.unbind_confirm_dialog_fragment

    override fun getCancelButtonId(): Int = R.id.btn_cancel

    override fun getConfirmButtonId(): Int = R.id.btn_confirm

    override fun getMessageViewId(): Int = R.id.tv_message

}
