package com.dorveria.handshake.feature.visitor

/**
 * pageId is the hashId of the page meant to join the room.
 */
class RoomParams(
    val pageId: Int,
    val roomId: String,
    val saFrom: String? = null,
    val saFromOrder: String? = null,
    val saFromContent: String? = null,
)
