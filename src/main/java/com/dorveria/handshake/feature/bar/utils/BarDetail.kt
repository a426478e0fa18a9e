package com.dorveria.handshake.feature.bar.utils

import com.dorveria.handshake.api.model.CafeVisit
import com.dorveria.handshake.api.model.ChatRoomMembership
import com.dorveria.handshake.model5.TodayTopic
import com.google.gson.annotations.SerializedName

/**
 * A bar with the user's membership, today's topic and the members in it.
 */
class BarDetail(
    @SerializedName("bar")
    val bar: ChatRoomMembership? = null,

    @SerializedName("topic_state")
    val topicState: TodayTopic? = null,

    @SerializedName("coffee_chats")
    val coffeeChats: List<CafeVisit>? = null
)
