/*
 * Own text bubble: white text on the primary-colored bubble, with the icon view shown and no
 * nickname. bind highlights <em> spans, and the holder is built with flagOutgoing = true, so the
 * long-press menu opens read-only.
 */
package com.dorveria.handshake.feature.popup.view.viewholder

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dorveria.handshake.R
import com.dorveria.handshake.popup.model.PopupChatMessage
import com.dorveria.handshake.tracking.SensorsEventParams

internal class SelfTextViewHolder(
    itemView: View,
    pageId: Int,
    saAppViewScreenHelper: SensorsEventParams,
    scene: String
) : AbsTextMsgViewHolder(itemView, pageId, saAppViewScreenHelper, false, true, scene) {

    private val iconView: ImageView? = findView(R.id.iv_chat_item_icon)

    init {
        iconView?.visibility = View.VISIBLE
        contentView?.setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
        contentView?.setBackgroundResource(R.drawable.shape_material_solid_primary_msg_text)
    }

    fun bind(message: PopupChatMessage?) {
        loadAvatar(message?.popupChatMember?.avatar)
        // R.color.textColorPrimary is passed through as the color argument to HtmlFormat, and the
        // sender's userId becomes the scene.
        bindHighlightedMessage(message?.emMessage, message?.popupChatMember?.userId, R.color.textColorPrimary)
    }
}
