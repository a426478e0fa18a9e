/*
 * Result of one room lookup, with user, cardCode and topic fixed at construction. Room stays
 * publicly writable, so CombineRoomFunc can add the radio card after zipping.
 */
package com.dorveria.handshake.feature.outlook

import com.dorveria.handshake.model5.RoomTopic
import com.dorveria.handshake.model5.TopicCard
import com.dorveria.handshake.model5.TopicDetail

class RoomInfo {
    var user: RoomTopic? = null
        private set
    var cardCode: String? = null
        private set
    var topic: TopicDetail? = null
        private set
    var room: TopicCard? = null

    constructor(user: RoomTopic? = null, cardCode: String? = null, topic: TopicDetail? = null, room: TopicCard? = null) {
        this.user = user
        this.cardCode = cardCode
        this.topic = topic
        this.room = room
    }

    fun displayName(): String? {
        // Prefers the topic nested in user and falls back to the own topic; it returns null when
        // both are missing.
        val u = this.user?.topic ?: this.topic
        return u?.latestApplicationId
    }
}
