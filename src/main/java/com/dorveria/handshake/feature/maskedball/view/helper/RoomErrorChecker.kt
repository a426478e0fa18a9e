/*
 * Flags three server error codes as room-unavailable; null or any other code gives false.
 */
package com.dorveria.handshake.feature.maskedball.view.helper

object RoomErrorChecker {
    fun isRoomUnavailableError(code: String?): Boolean {
        return when (code) {
            "failed_to_distribute", "room_not_found", "topic_not_found" -> true
            else -> false
        }
    }
}
