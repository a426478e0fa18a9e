package com.dorveria.handshake.feature.visitor

/**
 * type is an Int here, unlike the string room types used by the join code.
 */
class RoomParams(
    val type: Int,
    val roomId: String,
    val saFrom: String? = null,
    val saFromOrder: String? = null,
    val saFromContent: String? = null,
)
