/*
 * Shows a fixed cancellation title and picks one of two description texts from a state string.
 * create stores that string in the arguments, onReadArguments reads it back, and onSaveState
 * writes it again under the same key so a recreated page shows the same text.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.view.fragment.FDFragment
import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R

/**
在本人取消或超时取消时用来通知用户舞会已被取消
 */
class CancelStateFragment : FDFragment() {

    private var state: String? = null

    override fun getBackButtonId(): Int
            = R.id.tv_back

    override fun getLayoutId(): Int {
        return R.layout.fragment_mdb_cancel_state
    }

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // The passed bundle wins when it holds the key; otherwise the original arguments supply
        // it, and a missing value leaves state null.
        state = args?.getString("param_state") ?: arguments?.getString("param_state")
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)

        (findView(R.id.tv_failure_text) as TextView).text = getString(R.string.title_mdb_cancel_state_cancel)
        (findView(R.id.tv_description) as TextView).text =

                if ("canceled_timeout" == state)
                    // Only the exact value canceled_timeout selects the timeout text; null or any
                    // other value shows the self-cancel text.
                    getString(R.string.text_mdb_cancel_state_cancel_by_timeout)
                else
                    getString(R.string.text_mdb_cancel_state_cancel_by_self)

    }

    override fun onSaveState(outState: Bundle?) {
        super.onSaveState(outState)
        outState?.putString("param_state", state)
    }

    companion object Factory {
        fun create(state: String): CancelStateFragment {
            val fragment = CancelStateFragment()
            val args = Bundle()
            args.putString("param_state", state)
            fragment.arguments = args
            return fragment
        }
    }
}
