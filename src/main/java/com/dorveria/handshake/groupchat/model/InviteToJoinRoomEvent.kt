package com.dorveria.handshake.groupchat.model

/**
 * Asks the page with hashId to invite userId, who wrote in chatId, up to the mic.
 */
class InviteToJoinRoomEvent(val hashId: Int?, val chatId: String?, val userId: String?)
