/*
 * Loads one finished moment together with the conference records that fall between its start and
 * end times, and emits both as a MomentBundle on the main thread. The record lookup and the range
 * query are chained with flatMap, so the second query runs only after the first moment arrives.
 */
package com.dorveria.handshake.feature.moment.view.fragment

import com.dorveria.handshake.moment.model.MomentBundle
import com.dorveria.handshake.feature.moment.database.realm.conference.MomentRecordUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object MomentRecordLoader {
fun observeMomentRecord(momentId: String): Observable<MomentBundle> {
    return MomentRecordUtils
        .findFinishedRecord(momentId)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap { moment ->
            val topicId = moment?.conferenceRecord?.topicId
            val startTime = moment?.startTime
            val endTime = moment?.endTime
            // The range query needs a non-empty topicId and both time bounds; if any is missing,
            // the stream fails with NullPointerException instead.
            if (moment != null && !topicId.isNullOrEmpty() && startTime != null && endTime != null) {
                MomentRecordUtils
                    .listConferenceRecords(topicId, startTime, endTime)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { conferenceRecords ->
                        MomentBundle(moment, conferenceRecords)
                    }
            } else {
                Observable.error(NullPointerException())
            }
        }
}
}
