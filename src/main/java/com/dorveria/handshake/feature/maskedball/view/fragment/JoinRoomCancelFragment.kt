/*
 * Shows the cancelled-join screen. newInstance stores a state string in the arguments,
 * readArguments reads it back, and saveState writes it out again under the same key. bindViews
 * then uses that state to choose between the timeout text and the general cancel text.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R

/**
 * 取消入群
 */
class JoinRoomCancelFragment : BaseChatFragment() {

    // 状态
    private var state: String? = null

    fun getStateViewId(): Int {
        return R.id.state_view
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_room_cancel_container
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // Prefers the Bundle passed in and falls back to the fragment's own arguments when that
        // Bundle is null or lacks the key. state stays null if neither source has it.
        this.state = arguments?.getString(KEY_STATE) ?: this.arguments?.getString(KEY_STATE)
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        // 设置提示信息
        (findViewById(R.id.tv_failure_text) as TextView).text = getString(R.string.join_room_cancel_tips)
        // 区分是否为超时取消
        (findViewById(R.id.tv_description) as TextView).text =
            if ("canceled_timeout" == this.state) {
                // Only the exact string "canceled_timeout" selects the timeout text. Null or any
                // other value, such as "canceled", falls through to the general cancel text.
                getString(R.string.join_room_timeout)
            } else {
                getString(R.string.join_room_cancel)
            }
    }

    override fun saveState(outState: Bundle?) {
        super.saveState(outState)
        // Uses the same key that readArguments checks first, so a Bundle saved here yields the
        // same state when it is read back.
        outState?.putString(KEY_STATE, this.state)
    }

    companion object {
        /**
         * newInstance, readArguments and saveState all use this one key.
         */
        private const val KEY_STATE = "param_state"

        /**
         * 创建新的实例
         *
         * @param state 状态
         * @return [JoinRoomCancelFragment]
         */
        fun newInstance(state: String): JoinRoomCancelFragment {
            val fragment = JoinRoomCancelFragment()
            val args = Bundle()
            args.putString(KEY_STATE, state)
            fragment.arguments = args
            return fragment
        }
    }

}
