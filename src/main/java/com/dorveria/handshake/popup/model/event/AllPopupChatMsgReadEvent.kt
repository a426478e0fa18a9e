/*
 * Event saying all messages of one chat were read; events with the same chatId are equal and hash
 * alike.
 */
package com.dorveria.handshake.popup.model.event

class AllPopupChatMsgReadEvent(private val chatId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is AllPopupChatMsgReadEvent) return false

        if (chatId != other.chatId) return false

        return true
    }

    override fun hashCode(): Int {
        return chatId.hashCode()
    }

    override fun toString(): String {
        return "AllPopupChatMsgReadEvent(chatId=$chatId)"
    }
}
