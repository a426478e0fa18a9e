/*
 * Decides whether a chat message may produce a notification. It can be a lambda.
 */
package com.dorveria.handshake.chat

import com.hyphenate.chat.EMMessage

fun interface NotificationFilter {
    fun accept(message: EMMessage?): Boolean
}
