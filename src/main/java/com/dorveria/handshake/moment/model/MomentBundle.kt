/*
 * Pairs a MomentDetail built from a realm moment and its events with that moment's roomId, which
 * is null when moment is null.
 */
package com.dorveria.handshake.moment.model

import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import com.dorveria.handshake.moment.model.Moment as MomentDetail

class MomentBundle(moment: Moment?, events: List<ConferenceEvent>?) {

    val detail = MomentDetail(moment, events)

    val momentId = moment?.roomId
}
