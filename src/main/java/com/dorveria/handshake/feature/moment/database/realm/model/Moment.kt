/*
 * Stores one moment per topicId, linking to its ConferenceRecord and carrying room, user and time
 * span data plus a status that starts as "created".
 */
package com.dorveria.handshake.feature.moment.database.realm.model

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

/**
 * 会议纪念册
 */
open class Moment : RealmObject() {

    companion object {

        const val statusCreate = "created"

    }

    var createdTime: Date? = null

    @PrimaryKey
    var topicId: String? = null

    var creatorId: String? = null

    var momentType: String? = null

    var roomId: String? = null
    var userId: String? = null
    var startTime: Date? = null
    var endTime: Date? = null
    var conferenceRecord: ConferenceRecord? = null

    var status: String? = statusCreate

    // computed lazily from endTime - startTime, not stored
    @Ignore
    var duration: Long = 0L
        get() {
            // Zero marks "not yet computed", so the span is calculated on the first read that has
            // both dates; for example, start 1000 ms and end 61000 ms give 60000.
            if (field == 0L) {

                val end = endTime
                val start = startTime

                if (end != null && start != null) {
                    field = (end.time - start.time)
                }
            }
            return field
        }

}
