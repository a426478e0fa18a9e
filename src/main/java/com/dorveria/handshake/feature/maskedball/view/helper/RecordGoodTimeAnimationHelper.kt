/*
 * Fills the success animation card for a record-good-time props card message. It uses
 * content_container as the container, animates every message, and shows a heart icon with a title
 * made from a string resource, a secondary-text colour argument and the sender's name.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.core.content.ContextCompat
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg

class RecordGoodTimeAnimationHelper : BaseUsePropsCardSuccessfulObjectAnimationHelper() {

    override fun getContainerId(): Int {
        return R.id.content_container
    }

    override fun shouldAnimate(emMessage: EMMessage): Boolean {
        return true
    }

    override fun bindMessage(emMessage: EMMessage) {
        // A message without this attribute gives an empty name.
        val fromUserName = emMessage.getStringAttribute("gk_from_user_name", "")
        iconView?.run {
            setImageDrawable(ContextCompat.getDrawable(iconView?.context!!, R.drawable.ic_icon_heart))
        }
        titleView?.run {
            setStringRes(R.string.props_card_record_good_time_message, toColorArg(R.color.text_secondary), fromUserName)
        }
    }
}
