/*
 * Fills the success card for an add-time message. It always animates, sets the add-time icon, and
 * builds the title string from the message's user name and added minutes. Part of the title is
 * passed through toColorArg with the primary blue color.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.core.content.ContextCompat
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg

class AddTimeSuccessfulObjectAnimationHelper : BaseUsePropsCardSuccessfulObjectAnimationHelper() {

    override fun getContainerId(): Int = R.id.view_add_time_card_container

    override fun shouldAnimate(emMessage: EMMessage): Boolean {
        return true
    }

    override fun bindMessage(emMessage: EMMessage) {
        val userName = emMessage.getStringAttribute("user_name", "")
        // plus_time is divided by 60 using integer division, so 300 gives 5 and 90 gives 1; a
        // missing attribute gives 0.
        val plusTimeMinutes = emMessage.getIntAttribute("plus_time", 0) / 60
        iconView?.apply {
            setImageDrawable(ContextCompat.getDrawable(iconView?.context!!, R.drawable.ic_add_time))
        }
        titleView?.apply {
            setStringRes(
                R.string.message_add_time_at_high_predict_card,
                toColorArg(R.color.colorPrimaryBlue),
                userName,
                plusTimeMinutes.toString()
            )
        }
    }

}
