/*
 * Couples a user id with its chat id; both non-null.
 */
package com.dorveria.handshake.popup.model

class UserChatPair(
    val userId: String,
    val emChatId: String
)
