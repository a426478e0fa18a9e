/*
 * Zip combiner that stores the second card into the first RoomInfo's room and returns that same
 * info; a null info stays null.
 */
package com.dorveria.handshake.feature.outlook

import com.dorveria.handshake.model5.TopicCard
import rx.functions.Func2

object CombineRoomFunc : Func2<RoomInfo?, TopicCard?, RoomInfo?> {
    override fun call(info: RoomInfo?, room: TopicCard?): RoomInfo? {
        info?.room = room
        return info
    }
}
