/*
 * Join result: flashdata is set for blind_date joins, and room for other types.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.model2.RoomMember
import com.dorveria.handshake.model4.RoomDetail2

class RoomHolder(
        val flashdata: RoomMember? = null,
        val room: RoomDetail2? = null)
