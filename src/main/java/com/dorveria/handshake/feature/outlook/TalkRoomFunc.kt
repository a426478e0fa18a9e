/*
 * flatMap step that sends a location pair into a "talk" room request, with first used as latitude
 * and second as longitude.
 */
package com.dorveria.handshake.feature.outlook

import com.dorveria.handshake.common.model.Pair
import com.dorveria.handshake.model5.TopicCard
import rx.Observable
import rx.functions.Func1

object TalkRoomFunc : Func1<Pair<String?, String?>, Observable<TopicCard>> {
    override fun call(loc: Pair<String?, String?>): Observable<TopicCard> {
        return retrieveRoom2("talk", loc.first, loc.second)
    }
}
