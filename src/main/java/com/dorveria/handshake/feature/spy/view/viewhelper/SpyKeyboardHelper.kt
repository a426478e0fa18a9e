/*
 * Adapts the shared KeyboardHelper for the spy room. Typed text and the picked image list go to
 * the SpyChatClient given at construction. The input shows no hint, and both text and voice input
 * are enabled. Once the base views are built, the input row is made transparent and the edit field
 * is restyled.
 */
package com.dorveria.handshake.feature.spy.view.viewhelper

import android.view.View
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.common.keyboard.KeyboardHelper
import com.dorveria.handshake.feature.spy.helper.SpyChatClient

class SpyKeyboardHelper(private val chatClient: SpyChatClient) : KeyboardHelper() {

    /**
     * 输入文本回调
     */
    override fun onTextSend(text: String) {
        chatClient.sendText2(text)
    }

    /**
     * 发送图片回调
     */
    override fun onImagesSend(imageList: List<String>) {
        chatClient.sendTextList(imageList)
    }

    /**
     * 输入框提示文字
     */
    override fun getHint(): String? {
        return null
    }

    /**
     * 是否支持输入文字
     */
    override fun isInputEnabled(): Boolean {
        return true
    }

    /**
     * 是否支持输入语音
     */
    override fun isVoiceEnabled(): Boolean {
        return true
    }

    /**
     * Restyling happens after super.initViews(). Each lookup is null-safe, so a missing fragment
     * or input field just skips that step.
     */
    override fun initViews() {
        super.initViews()

        val inputLayout = fragment?.findView<View>(R.id.layout_input)
        inputLayout?.setBackgroundResource(R.color.transparent)

        val inputText = inputEditText
        inputText?.let {
            it.setBackgroundResource(R.drawable.bg_keyboard_input)
            it.setTextColor(ContextCompat.getColor(it.context, R.color.keyboard_input_text))
        }
    }
}
