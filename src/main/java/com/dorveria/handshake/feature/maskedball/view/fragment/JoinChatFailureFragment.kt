/*
 * Displays a fixed failure message for joining a chat: it gives BaseChatFragment its layout id,
 * and in bindViews, after the base call, it fills the description view from a string resource.
 */
package com.dorveria.handshake.feature.maskedball.view.fragment

import android.os.Bundle
import android.widget.TextView
import com.dorveria.handshake.R

class JoinChatFailureFragment : BaseChatFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_join_chat_failure
    }

    fun getRootViewId(): Int {
        return R.id.root_join_chat_failure
    }

    override fun bindViews(savedInstanceState: Bundle?) {
        super.bindViews(savedInstanceState)
        // 聊天失败原因
        val descriptionView: TextView = findViewById(R.id.tv_description)
        descriptionView.text = getString(R.string.text_join_chat_failure)
    }


    companion object {
        /**
         * The factory takes no arguments and attaches no argument bundle, because the screen reads
         * no input.
         */
        fun createInstance() = JoinChatFailureFragment()
    }
}
