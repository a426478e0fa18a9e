/*
 * Shows a title and a description supplied by the caller on the same layout as the cancel page.
 * create stores both texts in the arguments, and onReadArguments copies them into fields that
 * onInitViews puts into the two text views.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import com.dorveria.handshake.common.view.fragment.FDFragment
import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R

/**
显示传入的状态标题和说明文字
 */
class StateMessageFragment : FDFragment() {

    private var stateText: String? = null
    private var message: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_mdb_cancel_state
    }

    override fun getBackButtonId(): Int
            = R.id.tv_back

    override fun onReadArguments(args: Bundle?) {
        super.onReadArguments(args)
        // Reads only from the arguments, not from the passed bundle; a missing key leaves its text
        // view empty.
        stateText = arguments?.getString("param_state_text")
        message = arguments?.getString("param_msg")
    }

    override fun onInitViews(savedInstanceState: Bundle?) {
        super.onInitViews(savedInstanceState)
        (findView(R.id.tv_failure_text) as TextView).text = stateText
        (findView(R.id.tv_description) as TextView).text = message
    }

    companion object Factory {
        fun create(stateText: String?, message: String?): StateMessageFragment {
            val fragment = StateMessageFragment()
            val args = Bundle()
            args.putString("param_state_text", stateText)
            args.putString("param_msg", message)
            fragment.arguments = args
            return fragment
        }
    }
}
