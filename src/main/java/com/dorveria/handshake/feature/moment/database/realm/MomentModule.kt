/*
 * Declares the Realm module that limits the moment database schema to conference records,
 * conference events and moments; ConferenceUser and ExtraInfo stay outside it and are kept as JSON
 * strings.
 */
package com.dorveria.handshake.feature.moment.database.realm

import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import io.realm.annotations.RealmModule

/**
 * 会议 Realm Module
 */
@RealmModule(
        classes = [
            ConferenceRecord::class,
            ConferenceEvent::class,
            Moment::class
        ]
)
class MomentModule
