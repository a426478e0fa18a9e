/*
 * Dialog that only supplies its layout, confirm button id and message view id, leaving all
 * behaviour to ZHDialogFragment.
 */
package com.dorveria.handshake.feature.login.view.dialogfragment

import android.os.Bundle
import com.dorveria.handshake.R
import com.dorveria.handshake.common.view.dialogfragment.ZHDialogFragment

class PromptDialogFragment : ZHDialogFragment() {
    companion object {
        fun newInstance(): PromptDialogFragment {
            val args = Bundle()
            val result = PromptDialogFragment()
            // No arguments are stored here, only the style put in by putStyle.
            result.putStyle(args, 0)
            result.arguments = args
            return result
        }
    }

    override fun getLayoutId(): Int = R.layout.prompt_dialog_fragment

    override fun getConfirmButtonId(): Int = R.id.tv_confirm

    override fun getMessageViewId(): Int = R.id.tv_message
}
