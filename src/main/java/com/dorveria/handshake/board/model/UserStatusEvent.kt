package com.dorveria.handshake.board.model

/**
 * A long press on a guest of the blind-date room whose page is fragmentId: asks for the cupid's
 * menu for that guest.
 */
class UserStatusEvent(val isSpecialGuest: Boolean, val targetUserId: String?, val fragmentId: Int)
