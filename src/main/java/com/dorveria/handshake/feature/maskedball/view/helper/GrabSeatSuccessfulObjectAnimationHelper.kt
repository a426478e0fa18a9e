/*
 * Seat-grab variant of the props-card success animation. It skips the animation when the grabber
 * is the signed-in user, and otherwise fills the inherited icon and title views with a seat icon
 * and the grabber's name in a colour argument.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

import androidx.core.content.ContextCompat
import com.hyphenate.chat.EMMessage
import com.dorveria.handshake.R
import com.dorveria.handshake.common.html.setStringRes
import com.dorveria.handshake.common.html.toColorArg
import com.dorveria.handshake.feature.common.model.helper.UserSession

class GrabSeatSuccessfulObjectAnimationHelper : BaseUsePropsCardSuccessfulObjectAnimationHelper() {

    override fun shouldAnimate(emMessage: EMMessage): Boolean {
        // A missing user_id gives "", which never equals a non-null uid, so the animation plays.
        val userId = emMessage.getStringAttribute("user_id", "")
        return UserSession.instance.account?.uid != userId
    }

    override fun bindMessage(emMessage: EMMessage) {
        val userName = emMessage.getStringAttribute("user_name", "")
        iconView?.setImageDrawable(ContextCompat.getDrawable(iconView?.context!!, R.drawable.seat_success_icon))
        titleView?.setStringRes(
                R.string.label_masked_ball_grab_seat_successful_message,
                toColorArg(R.color.black_6), userName
        )
    }

    /**
     * Id of the layout that hosts this animation.
     */
    override fun getContainerId(): Int {
        return R.id.grab_seat_successful_container
    }

}
