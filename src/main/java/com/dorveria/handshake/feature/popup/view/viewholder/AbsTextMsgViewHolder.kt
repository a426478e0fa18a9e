/*
 * Base holder for text chat bubbles. Subclasses bind through bindMessage for plain text or
 * bindHighlightedMessage for recolored <em> spans. Both store the message and scene that the
 * long-press menu later reads, then pass the content to bindText. Link taps reach clickedCallBack,
 * which opens the browser and logs the click. Long presses open MessageMenuPopupWindow unless
 * isLongClickBlocked returns true.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.tracking.SensorsEventParams
import com.dorveria.handshake.analytics.SensorsTracker
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.text.UrlUtils
import com.dorveria.handshake.common.text.setLinkedText
import com.dorveria.handshake.feature.browser.view.fragment.BrowserFragment
import com.dorveria.handshake.feature.maskedball.model.chat.shortContent
import com.dorveria.handshake.feature.maskedball.view.popwindow.MessageMenuPopupWindow
import com.dorveria.handshake.feature.popup.view.helper.TextLinkTouchListener

/*
 * 文本消息 ViewHolder 基类
 */

abstract class AbsTextMsgViewHolder(
    itemView: View,
    pageId: Int,
    private val saAppViewScreenHelper: SensorsEventParams,
    self: Boolean,
    private val flagOutgoing: Boolean = false,
    scene: String
) : AbsMsgAvatarViewHolder(itemView, pageId, self, scene) {

    protected val contentView: TextView? = findView(R.id.tv_chat_item_text)

    /**
     * Declared above init on purpose: initializers and init run in declaration order, so placing
     * it lower would hand a null listener to TextLinkTouchListener. Returns true when blocked or
     * when the menu opens, and false if no message is bound yet. flagOutgoing becomes the menu's
     * isReadOnly.
     */
    private val longClickListener = object : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            if (isLongClickBlocked()) {
                return true
            }
            return message?.let {
                MessageMenuPopupWindow(
                    pageId,
                    it,
                    this@AbsTextMsgViewHolder.boundScene,
                    scene,
                    itemView.context,
                    self,
                    false,
                    isReadOnly = flagOutgoing
                ).showAt(v)
                true
            } ?: false
        }
    }

    init {
        contentView?.setOnTouchListener(
            TextLinkTouchListener(
                longClickListener = longClickListener
            )
        )
    }

    private var message: EMMessage? = null
    private var boundScene: String? = null

    /**
     * The browser gets the URL with an http scheme ensured by UrlUtils, but analytics records the
     * URL exactly as tapped.
     */
    private fun clickedCallBack(url: String) {
        BrowserFragment.newInstance(UrlUtils.withHttpScheme(url)).show()
        SensorsTracker.trackClick(saAppViewScreenHelper,
            HashMap<String, Any>().also { it["element_content"] = url }
        )
    }

    protected fun bindMessage(message: EMMessage?, scene: String?) {
        this.message = message
        this.boundScene = scene
        bindText(message?.shortContent)
    }

    /*
     * <em> 内容以指定颜色显示
     */
    protected fun bindHighlightedMessage(message: EMMessage?, scene: String?, color: Int) {
        this.message = message
        this.boundScene = scene

        // Null when there is no message. For example, "a<em>b</em>\nc" becomes "a" + font prefix +
        // "b</font><br>c". Newlines are turned into <br> first because the HTML parser would
        // otherwise collapse them into spaces.
        val highlightedContent = run {
            val shortContent = message?.shortContent ?: return@run null
            val brContent = shortContent.replace("\n", "<br>")
            val htmlFontPrefix = HtmlFormat.getHtmlFontPrefix(itemView.context, color)
            val htmlFontContent = brContent.replace("<em>", htmlFontPrefix).replace("</em>", "</font>")
            HtmlCompat.fromHtml(htmlFontContent, HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        bindText(highlightedContent)
    }

    /*
     * 文本内容
     */
    private fun bindText(content: CharSequence?) {
        contentView?.run {
            setLinkedText(content, this@AbsTextMsgViewHolder::clickedCallBack)
        }
    }

    /**
     * Subclass hook: returning true swallows the long press without showing the menu.
     */
    protected open fun isLongClickBlocked(): Boolean {
        return false
    }
}
