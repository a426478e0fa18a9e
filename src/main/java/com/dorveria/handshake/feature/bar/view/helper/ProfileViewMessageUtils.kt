/*
 * Extension that tells whether a chat command message says a given user's profile was viewed: it
 * checks the op attribute, then compares the message's user id with the given one.
 */
package com.dorveria.handshake.feature.bar.view.helper

import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException

fun EMMessage.matchesProfileView(currentUserId: String?) = checkProfileView(this, currentUserId)

// True when the command message reports that the given user's profile was viewed
private fun checkProfileView(message: EMMessage, currentUserId: String?): Boolean =
    try {
        val op: String? = message.getStringAttribute("gk_conference_op", null)
        if (op == "gk_cafe_view_user_profile") {
            val userId: String? = message.getStringAttribute("gk_conference_user_id")
            userId == currentUserId
        } else {
            false
        }
    } catch (e: HyphenateException) {
        false
    }
