package com.dorveria.handshake.biz.visitor.list.event

/**
 * Posted from a room row of the list with this pageId to join roomId.
 */
class JoinRoomEvent(val pageId: Int, val roomId: String)
