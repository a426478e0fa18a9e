package com.dorveria.handshake.module.order.util.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import com.dorveria.handshake.R
import com.dorveria.handshake.common.json.ContextHolder
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment

/**
 * The note under the order form: submitting (an appointment or a question) accepts the user
 * agreement, which a tap on the note opens; the view needs a LinkMovementMethod.
 */
object ProtocolTextHelper {
    fun buildProtocolText(appointable: Boolean, meetType: String?): CharSequence {
        val text = SpannableString(ContextHolder.getApplicationContext().getString(
            if (appointable) R.string.order_protocol_text_appointable else R.string.order_protocol_text))
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowserFragment.newInstance("https://app.example/webview/agreement").start()
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }
}
