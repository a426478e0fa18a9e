/*
 * Declares two read-only, getter-only properties, a RoomSummary and a VisitorRoomInfo, with no
 * backing fields.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.model5.RoomSummary

internal class VisitorBundle {

    val detail: RoomSummary
        get() = throw NullPointerException()

    val roomInfo: VisitorRoomInfo
        get() = throw NullPointerException()
}
