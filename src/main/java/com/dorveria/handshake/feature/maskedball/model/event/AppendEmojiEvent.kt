package com.dorveria.handshake.feature.maskedball.model.event

/**
 * Asks the input bar of the page whose hash id is eventFilter to insert the tapped emoji.
 */
class AppendEmojiEvent(val eventFilter: Int, text: CharSequence?) {
    val emoji: String? = text?.toString()

    val filter: Int get() = eventFilter
}
