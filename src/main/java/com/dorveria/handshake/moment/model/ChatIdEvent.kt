/*
 * Holds a single non-null, read-only chat id string.
 */
package com.dorveria.handshake.moment.model

class ChatIdEvent(val chatId: String)
