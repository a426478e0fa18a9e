/*
 * Maps the current room invite to its title. When a topic exists, it emits the title for each
 * emission of ensureConnected(true); a null invite or empty topic emits a single null.
 */
package com.dorveria.handshake.feature.invitation

import com.dorveria.handshake.feature.conference.controller.helper.ConferenceHelper
import com.dorveria.handshake.mentorflashtalkv2.model.RoomInviteInfo
import rx.Observable
import rx.functions.Func1

internal object TopicResolver : Func1<RoomInviteInfo?, Observable<out String?>> {
    override fun call(t: RoomInviteInfo?): Observable<out String?> {
        return if (!t?.topic.isNullOrEmpty()) {
            ConferenceHelper.instance.ensureConnected(true).map(ConstantStringSupplier(t?.title))
        } else {
            Observable.just(null)
        }
    }
}
