/*
 * Shows a join failure screen on the same layout as the cancel screen. Both texts come from the
 * caller through newInstance and are shown unchanged. Unlike the cancel screen, it reads only the
 * fragment's own arguments and saves no state of its own.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R

/**
 * 入群失败
 */
class JoinRoomFailureFragment : BaseChatFragment() {

    // 状态说明
    private var stateText: String? = null

    // 错误信息
    private var msg: String? = null

    fun getStateViewId(): Int {
        return R.id.state_view
    }

    override fun getLayoutId(): Int {
        // Shares the cancel screen's layout, so this layout must contain both tv_failure_text and
        // tv_description.
        return R.layout.fragment_join_room_cancel_container
    }

    override fun readArguments(arguments: Bundle?) {
        super.readArguments(arguments)
        // Ignores the arguments parameter and reads this.arguments, so a missing key leaves the
        // field null and the TextView shows empty text.
        this.stateText = this.arguments?.getString(KEY_STATE_TEXT)
        this.msg = this.arguments?.getString(KEY_MSG)
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        // 设置提示信息
        (findViewById(R.id.tv_failure_text) as TextView).text = stateText
        // 描述入群失败的情况
        (findViewById(R.id.tv_description) as TextView).text = msg
    }

    companion object {
        private const val KEY_STATE_TEXT = "param_state_text"
        private const val KEY_MSG = "param_msg"

        /**
         * 创建新的实例
         *
         * @param stateText 状态说明
         * @param msg 错误信息
         * @return [JoinRoomFailureFragment]
         */
        fun newInstance(
            stateText: String?,
            msg: String?
        ): JoinRoomFailureFragment {
            val fragment = JoinRoomFailureFragment()
            val args = Bundle()
            // A null stateText or msg is stored as null and read back as null.
            args.putString(KEY_STATE_TEXT, stateText)
            args.putString(KEY_MSG, msg)
            fragment.arguments = args
            return fragment
        }
    }

}
