/*
 * Data class holding one friend id; equality and hashing compare only that id.
 */
package com.dorveria.handshake.feature.maskedball.model.event

data class MarkChatReadEvent(
    val friendHxId: String
)
