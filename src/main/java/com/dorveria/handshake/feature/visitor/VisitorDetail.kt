/*
 * Groups a RoomDetail2 with six optional lists. Every property is nullable and defaults to null,
 * so callers can pass any subset by name. As a plain class rather than a data class, it gets no
 * generated equals, hashCode or copy.
 */
package com.dorveria.handshake.feature.visitor

import com.dorveria.handshake.model3.ChatRoomDetail
import com.dorveria.handshake.model4.EventApplication
import com.dorveria.handshake.model4.PartyDetail
import com.dorveria.handshake.model4.RoomDetail2
import com.dorveria.handshake.model4.TopicDetail
import com.dorveria.handshake.model4.TopicInfo
import com.dorveria.handshake.model5.RoomInfo

class VisitorDetail(
    val room: RoomDetail2? = null,
    val members: List<PartyDetail>? = null,
    val seats: List<TopicInfo>? = null,
    val gifts: List<TopicDetail>? = null,
    val cards: List<EventApplication>? = null,
    val tags: List<ChatRoomDetail>? = null,
    val tasks: List<RoomInfo>? = null
)
