/*
 * Renders one popup chat message: a bubble background chosen by the message, the gift giver's
 * avatar, and the text body. In that body, <em> spans become red font tags, and the result is then
 * parsed as legacy HTML. The image options are built lazily, after the avatar view has been laid
 * out and its width is known. They are then kept for later binds.
 */
package com.dorveria.handshake.feature.blinddate.view.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hyphenate.chat.EMTextMessageBody
import com.dorveria.handshake.R
import com.dorveria.handshake.analytics.bundle.BitmapUtils
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.common.html.HtmlFormat
import com.dorveria.handshake.common.view.viewholder.BaseViewHolder
import androidx.core.text.HtmlCompat
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader

class ChatMessageViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Null until the first posted runnable in showAvatar runs; after that every bind displays the
     * avatar directly.
     */
    private var options: DisplayImageOptions? = null

    private val bubbleView = findView<LinearLayout>(R.id.layout_bg)
    private val imageView = findView<ImageView>(R.id.image_message_avatar)
    private val messageView = findView<TextView>(R.id.text_message)

    /**
     * Computed once per holder; it replaces each opening <em> tag.
     */
    private val fontPrefix = HtmlFormat.getHtmlFontPrefix(itemView.context, R.color.text_red)

    fun bind(data: PopupChatMessage?) {
        // Falls back to the pink bubble when the item is null or getGiftMsgBgResId returns null.
        bubbleView.setBackgroundResource(data?.getGiftMsgBgResId() ?: R.drawable.bg_pink_chat_bubble)

        showAvatar(data?.giftGiverAvatar)

        // A body that is not a text body gives null and clears the text. For example,
        // "<em>Ann</em> sent" becomes fontPrefix + "Ann</font> sent" before parsing.
        messageView?.text = ( (data?.emMessage?.body as? EMTextMessageBody)?.message
            ?.replace("<em>", fontPrefix)?.replace("</em>", "</font>")
            ?.run { HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY) }
        )
    }

    private fun showAvatar(avatarUri: String?) {
        // post defers the work until after layout, so width is no longer 0; a 96px view gives a
        // size of 48. Binds made before the first runnable runs each post their own runnable, and
        // the last one to run sets options.
        options?.apply { displayAvatar(avatarUri, this) } ?: imageView?.post {
            val defaultImageSize = imageView.width / 2
            val defaultImage = itemView.context.getDrawable(R.drawable.image_default_avatar)
            BitmapUtils.buildOptions(defaultImageSize, defaultFigure = defaultImage).apply {
                options = this
                displayAvatar(avatarUri, this)
            }
        }
    }

    private fun displayAvatar(avatarUri: String?, displayOptions: DisplayImageOptions) {
        ImageLoader.getInstance().displayImage(
            avatarUri,
            imageView, displayOptions
        )
    }
}
