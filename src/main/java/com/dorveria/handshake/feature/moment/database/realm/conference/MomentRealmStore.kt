/*
 * Stores conference moments as ConferenceEvent rows in Realm and reads them back, both wrapped in
 * RxJava 1 Observables that do their work only when subscribed. saveMomentObservable picks whose
 * UUIDs to record, and every save path ends in writeMoment, which opens a Realm, writes one row in
 * a transaction and closes it. listMomentEvents reads rows back by their eventType and a date
 * window.
 */
package com.dorveria.handshake.feature.moment.database.realm.conference

import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import io.agora.rtc.IRtcEngineEventHandler.AudioVolumeInfo
import io.realm.Sort
import rx.Observable
import java.util.ArrayList
import java.util.Date

/**
 * The checks run in order: userId wins over speakers, and speakers win over userUuids. Speakers
 * are used only when defaultUser is also non-null. The Observable emits true after a write, or
 * false with nothing written when no case applies.
 */
fun saveMomentObservable(
    dateCreated: Date,
    conferenceId: String,
    action: String,
    users: List<ConferenceUser>? = null,
    actionUsers: List<String>? = null,
    userId: String? = null,
    speakers: Array<AudioVolumeInfo?>? = null,
    defaultUser: String? = null,
    userUuids: List<String>? = null
) = Observable.unsafeCreate<Boolean> { subscriber ->
    // A single user, the current speakers or an explicit user list decide who is stored
    if (userId != null) {
        writeSingleMoment(dateCreated, conferenceId, action, actionUsers, userId)
        subscriber.onNext(true)
        subscriber.onCompleted()
        return@unsafeCreate
    }
    if (speakers != null && defaultUser != null) {
        saveWithSpeakers(dateCreated, conferenceId, action, users, actionUsers, speakers, defaultUser)
        subscriber.onNext(true)
        subscriber.onCompleted()
        return@unsafeCreate
    }
    if (userUuids != null) {
        writeMoment(dateCreated, conferenceId, action, actionUsers, userUuids)
        subscriber.onNext(true)
        subscriber.onCompleted()
        return@unsafeCreate
    }
    subscriber.onNext(false)
    subscriber.onCompleted()
}

fun listMomentEvents(moment: Moment?): Observable<List<ConferenceEvent>?> {
    val conversationId = moment?.conferenceRecord?.topicId
    val start = moment?.startTime
    val end = moment?.endTime
    // An empty or missing topic id, or a missing time bound, emits null without querying.
    if (conversationId.isNullOrEmpty() || start == null || end == null) {
        return Observable.just(null)
    }
    return Observable.unsafeCreate<List<ConferenceEvent>?> { subscriber ->
        val events = MomentRealmHelper.getRealm().use { realm ->
            val query = realm.where(ConferenceEvent::class.java)
            // The topic id is matched against eventType, the same field that saves fill with
            // conferenceId.
            query.equalTo("eventType", conversationId)
            query.greaterThanOrEqualTo("date", start)
            query.lessThanOrEqualTo("date", end)
            query.sort("date", Sort.ASCENDING)
            // Both date bounds are inclusive. The results are copied to unmanaged objects because
            // the Realm closes when use returns.
            realm.copyFromRealm(query.findAll())
        }
        subscriber.onNext(events)
        subscriber.onCompleted()
    }
}

private fun saveWithSpeakers(
    dateCreated: Date,
    conferenceId: String,
    action: String,
    users: List<ConferenceUser>?,
    actionUsers: List<String>?,
    speakers: Array<AudioVolumeInfo?>?,
    localUser: String?
) {
    // Six is only the starting capacity, and the list grows as needed.
    val speakingUserUuids = ArrayList<String>(6)
    // Null and silent speakers are skipped, as are speakers with no matching user. For example,
    // with localUser "7", uid 0 at volume 5 and uid 42 at volume 0, only the UUID of the user
    // whose agoraId is "7" is recorded.
    speakers?.forEach { speaker ->
        if (speaker != null && speaker.volume > 0) {
            // uid 0 stands for the local user
            val agoraId = if (speaker.uid == 0) localUser else speaker.uid.toString()
            // Only the first user with that agoraId is taken.
            val uuid = users?.firstOrNull { user -> user.agoraId == agoraId }?.uuid
            uuid?.let { speakingUserUuids.add(it) }
        }
    }
    // This still writes a row when no speaker matched, storing an empty list.
    writeMoment(dateCreated, conferenceId, action, actionUsers, speakingUserUuids)
}

private fun writeMoment(dateCreated: Date, conferenceId: String, action: String, actionUsers: List<String>?, userUuids: List<String>?) {
    MomentRealmHelper.getRealm().use { realm ->
        realm.executeTransaction { realm2 ->
            val event = realm2.createObject(ConferenceEvent::class.java)
            event.date = dateCreated
            event.eventType = conferenceId
            event.roomId = action
            // Gson turns a null list into the text null.
            event.actionUserUUIDListStr = ConferenceEvent.GSON.toJson(actionUsers)
            event.userUUIDListStr = ConferenceEvent.GSON.toJson(userUuids)
        }
    }
}

private fun writeSingleMoment(dateCreated: Date, conferenceId: String, action: String, actionUsers: List<String>?, userId: String) {
    // The single id is put in a list so it is stored in the same JSON shape as multi-user saves.
    val singleUser = ArrayList<String>(1)
    singleUser.add(userId)
    writeMoment(dateCreated, conferenceId, action, actionUsers, singleUser)
}
