/*
 * Maps a card into RoomInfo: card.room becomes user, plus cardCode and topic; a null card gives
 * all-null fields.
 */
package com.dorveria.handshake.feature.outlook

import com.dorveria.handshake.model5.TopicCard
import rx.functions.Func1

object ToRoomInfoFunc : Func1<TopicCard?, RoomInfo> {
    override fun call(card: TopicCard?): RoomInfo {
        return RoomInfo(
                card?.room, card?.cardCode, card?.topic)
    }
}
