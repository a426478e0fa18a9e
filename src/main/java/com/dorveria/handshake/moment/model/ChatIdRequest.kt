/*
 * Carries one non-null, read-only chat id string.
 */
package com.dorveria.handshake.moment.model

class ChatIdRequest(val chatId: String)
