/*
 * A waiting dialog that lets the base class build its content, then replaces the message in
 * text_view with a fixed submitting notice.
 */
package com.dorveria.handshake.feature.me.view.dialogfragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R

class SubmitProgressDialogFragment : BaseMeDialogFragment() {
    companion object {
        fun newInstance(): SubmitProgressDialogFragment {
            return SubmitProgressDialogFragment()
        }
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        (findView(R.id.text_view) as TextView?)?.apply {
            // 正在提交资料
            text = "正在提交资料"
        }
    }
}
