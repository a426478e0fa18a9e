package com.dorveria.handshake.feature.invitation.event

import com.dorveria.handshake.feature.invitation.ListenRoomHelper

/** Asks ListenRoomHelper to join the given room as a listener. */
internal class ListenRoomRequestEvent(val roomInfo: ListenRoomHelper.RoomInfo)
