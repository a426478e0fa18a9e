/*
 * Keeps the signed-in user's moment records and the related conference events in Realm, and
 * manages the audio files that those records point to. Most public methods read the user id when
 * they are called and return `Observable.just` with a default if no one is signed in. Otherwise
 * the query runs when the observable is subscribed: it opens a Realm, closes it with `use` and
 * emits one value. Records move from "created" (createRecord) to "agreed" (agreeRecord) to
 * "finished" (finishConference), or renewRecord writes a new "finished" record directly. The
 * `momentType` field holds an audio file path that MomentHelper.trimAudio produces and
 * FileUtils.deleteFile removes.
 */
package com.dorveria.handshake.feature.moment.database.realm.conference

import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.moment.publish.share.ShareNone
import com.dorveria.handshake.common.DebugLog
import com.dorveria.handshake.common.model.bus.RxBus
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.moment.controller.MomentHelper
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.Moment as MomentRecord
import io.realm.Realm
import io.realm.Sort
import io.realm.exceptions.RealmException
import rx.Observable
import java.util.Date
import java.util.HashMap
import java.util.UUID

object MomentRecordUtils {
/**
 * Joins a speaker name and a chat id with a full-width colon, dropping an empty side. Examples:
 * ("Ann", "c1") gives "Ann：c1", (null, "c1") gives "c1" and ("Ann", "") gives "Ann". If userId is
 * empty, chatId is returned unchanged, so it may itself be empty or null.
 */
private fun joinNonEmptyParts(userId: String?, chatId: String?): String? =
    if (userId.isNullOrEmpty()) chatId
    else if (!chatId.isNullOrEmpty()) "$userId：$chatId" else userId

/**
 * Counts the user's "agreed" records whose linked conference record has the given topicId. The
 * filter on conferenceRecord.topicId is a Realm link query. Emits 0 when no user is signed in.
 */
fun countAgreedRecords(conferenceId: String): Observable<Int> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var staticNumber = 0
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("userId", userId)
                realmQuery.equalTo("status", "agreed")
                realmQuery.equalTo("conferenceRecord.topicId", conferenceId)
                val records = realmQuery.findAll()
                // The size is read into a plain Int before `use` closes the Realm, because the
                // RealmResults cannot be used after that.
                staticNumber = records.size
            }
            subscriber.onNext(staticNumber)
            subscriber.onCompleted()
        }
    }
    return Observable.just(0)
}

/**
 * Emits a detached copy of the user's "finished" record with this topicId, or null if there is
 * none or no user is signed in.
 */
internal fun findFinishedRecord(id: String): Observable<MomentRecord?> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result: MomentRecord? = null
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("topicId", id)
                realmQuery.equalTo("userId", userId)
                realmQuery.equalTo("status", "finished")
                val record = realmQuery.findFirst()
                // copyFromRealm is needed because the managed object becomes invalid once `use`
                // closes the Realm, before onNext runs.
                result = if (record != null) realm.copyFromRealm(record) else null
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(null)
}

/**
 * Overwrites roomId on the user's record with this topicId. A null roomId clears the field. Emits
 * true only if the record was found.
 */
fun updateRecordText(id: String, roomId: String?): Observable<Boolean> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result = false
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("topicId", id)
                realmQuery.equalTo("userId", userId)
                val record = realmQuery.findFirst()
                if (record != null) {
                    realm.executeTransaction { _ ->
                        record.roomId = roomId
                    }
                    result = true
                }
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(false)
}

/**
 * Moves the user's record to "agreed" and copies the conference's emChatId into roomId. roomId
 * becomes null if the record has no linked conference.
 */
internal fun agreeRecord(id: String): Observable<Boolean> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result = false
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("topicId", id)
                realmQuery.equalTo("userId", userId)
                val record = realmQuery.findFirst()
                // The record stays managed while the Realm is open, so changing its fields inside
                // executeTransaction writes straight to the database.
                if (record != null) {
                    realm.executeTransaction { _ ->
                        record.status = "agreed"
                        record.roomId = record.conferenceRecord?.emChatId
                    }
                    result = true
                }
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(false)
}

/**
 * Adds a "created" record that covers the last minute of audio ending at audioDateEnd. Emits the
 * new id, or null if no conference record with this topicId is owned by the user, or if its
 * startTime is null.
 */
fun createRecord(
    conferenceId: String,
    audioDateEnd: Date
): Observable<String?> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        // The id and creation date are fixed when the method is called, not at subscription, so
        // every subscription to the same observable uses this id.
        val uuid = UUID.randomUUID().toString()
        val dateCreated = Date()
        return Observable.unsafeCreate { subscriber ->
            var result: String? = null
            MomentRealmHelper.getRealm().use { realm ->
                val conferenceRecordRealmQuery =
                    realm.where(ConferenceRecord::class.java)
                conferenceRecordRealmQuery.equalTo("topicId", conferenceId)
                conferenceRecordRealmQuery.equalTo("ownerId", userId)
                val conferenceRecord = conferenceRecordRealmQuery.findFirst()

                if (conferenceRecord != null) {
                    val audioDateStart =
                        conferenceRecord.startTime
                    if (audioDateStart != null) {
                        // Moves the start back 60 seconds and clamps it to the conference start.
                        // Example: end 10:05:00 and conference start 10:00:00 give 10:04:00. A
                        // conference start of 10:04:30 gives 10:04:30, because 10:04:00 is not
                        // after it.
                        var audioDateStartModify = Date(audioDateEnd.time - 60 * 1000)
                        if (!audioDateStartModify.after(audioDateStart)) {
                            audioDateStartModify = audioDateStart
                        }

                        // writeRecord calls createObject, which must run inside a transaction. The
                        // creator and path are left null here, and roomId is set to the
                        // conference's emChatId.
                        realm.executeTransaction { _ ->
                            result = writeRecord(
                                realm,
                                uuid,
                                dateCreated,
                                userId,
                                "created",
                                null,
                                conferenceRecord.emChatId,
                                null,
                                audioDateStartModify,
                                audioDateEnd,
                                conferenceRecord
                            )
                        }
                    }
                }
            }

            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(null)
}

/**
 * Counts all of the user's records whose status is "agreed" or "finished". "created" records are
 * left out.
 */
fun countUserRecords(): Observable<Int> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var staticNumber = 0
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("userId", userId)
                realmQuery.`in`(
                    "status",
                    arrayOf("agreed", "finished")
                )
                val records = realmQuery.findAll()
                staticNumber = records.size
            }
            subscriber.onNext(staticNumber)
            subscriber.onCompleted()
        }
    }
    return Observable.just(0)
}

/**
 * Emits detached copies of the user's "agreed" records, newest createdTime first. The list is
 * empty if there are none, and the value is null if no user is signed in.
 */
fun listAgreedRecords(): Observable<List<MomentRecord>?> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result: List<MomentRecord> = emptyList()
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("userId", userId)
                realmQuery.equalTo("status", "agreed")
                realmQuery.sort("createdTime", Sort.DESCENDING)
                val momentArr = realmQuery.findAll()
                result = realm.copyFromRealm(momentArr)
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(null)
}

/**
 * Deletes the audio file at the record's momentType path first. The database row is removed only
 * when FileUtils.deleteFile returns true, so a failed file delete leaves the record in place and
 * emits false.
 */
fun deleteRecord(id: String): Observable<Boolean> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result = false
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("topicId", id)
                realmQuery.equalTo("userId", userId)
                val record = realmQuery.findFirst()
                if (record != null) {
                    val path = record.momentType
                    if (FileUtils.deleteFile(path)) {
                        realm.executeTransaction { _ -> record.deleteFromRealm() }
                        result = true
                    }
                }
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(false)
}

/**
 * Same as listAgreedRecords, but for "finished" records.
 */
fun listFinishedRecords(): Observable<List<MomentRecord>?> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result: List<MomentRecord> = emptyList()
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("userId", userId)
                realmQuery.equalTo("status", "finished")
                realmQuery.sort("createdTime", Sort.DESCENDING)
                val momentArr = realmQuery.findAll()
                result = realm.copyFromRealm(momentArr)
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(null)
}

/**
 * Cuts the record's audio to a new range and points the record at the new file. It needs an open
 * Realm that is not already in a transaction, because it calls executeTransaction itself. Returns
 * false if the record, its conference or the trimmed file is missing.
 */
private fun updateRecordTimesInternal(
    realm: Realm,
    momentId: String,
    userId: String,
    audioDateStart: Date,
    audioDateEnd: Date
): Boolean {
    var result = false
    val realmQuery = realm.where(MomentRecord::class.java)
    realmQuery.equalTo("topicId", momentId)
    realmQuery.equalTo("userId", userId)
    val record = realmQuery.findFirst()
    if (record != null) {
        // 拿到会议
        val conferenceRecord = record.conferenceRecord
        if (conferenceRecord != null) {
            // The speaker is worked out from the conference events in the new range, before
            // anything is changed.
            val userIdModify =
                findDominantSpeakerOrNull(realm, conferenceRecord, audioDateStart, audioDateEnd)
            val recordPath = record.momentType
            val audioPath = MomentHelper.trimAudio(
                record,
                audioDateStart,
                audioDateEnd
            )
            // The order is trim, delete the old file, then update the row. If the old file cannot
            // be deleted, the new trimmed file is removed and the row keeps its old path and
            // times, so the record never points at a deleted file.
            if (!audioPath.isNullOrEmpty()) {
                if (FileUtils.deleteFile(recordPath)) {
                    realm.executeTransaction { _ ->
                        record.creatorId = userIdModify
                        record.momentType = audioPath
                        record.startTime = audioDateStart
                        record.endTime = audioDateEnd
                    }
                    result = true
                } else {
                    FileUtils.deleteFile(audioPath)
                }
            }
        }
    }
    return result
}

/**
 * Wraps updateRecordTimesInternal in an observable for the signed-in user. Emits false when no one
 * is signed in or when the update does not happen.
 */
fun updateRecordTimes(
    id: String,
    newAudioDateStart: Date,
    newAudioDateEnd: Date
): Observable<Boolean> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result = false
            MomentRealmHelper.getRealm().use { realm ->
                result = updateRecordTimesInternal(
                    realm,
                    id,
                    userId,
                    newAudioDateStart,
                    newAudioDateEnd
                )
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(false)
}

/**
 * Returns the nickname of the user who appears most often in matching speak events between the two
 * dates, both ends included. Returns null if the conference has no topicId or if either date is
 * null.
 */
private fun findDominantSpeakerOrNull(
    realm: Realm,
    conferenceRecord: ConferenceRecord,
    audioDateStart: Date?,
    audioDateEnd: Date?
): String? {
    val conferenceId = conferenceRecord.topicId
    var result: String? = null
    if (!conferenceId.isNullOrEmpty() &&
        audioDateStart != null &&
        audioDateEnd != null
    ) {
        // Events are matched by eventType equal to the conference's topicId and roomId equal to
        // "member_speak". These are the field names as they stand in the model.
        val realmQuery = realm.where(ConferenceEvent::class.java)
        realmQuery.equalTo("eventType", conferenceId)
        realmQuery.equalTo("roomId", "member_speak")
        realmQuery.greaterThanOrEqualTo("date", audioDateStart)
        realmQuery.lessThanOrEqualTo("date", audioDateEnd)
        val speaks = realmQuery.findAll()
        val dictionary = HashMap<String, Int>()
        // Tallies each non-empty id in every event's userAgoraIdList. Example: lists [a, b] and
        // [a] give a=2 and b=1.
        speaks.forEach {
            it?.userAgoraIdList?.forEach {
                if (!it.isNullOrEmpty()) {
                    val value = dictionary[it]
                    if (value != null) {
                        dictionary[it] = value + 1
                    } else {
                        dictionary[it] = 1
                    }
                }
            }
        }
        // 找到最多发言人
        val userIdUuid = dictionary.maxByOrNull { (_, value) -> value }?.key
        // Maps the winning id to a conference user whose uuid matches it, and returns that user's
        // nickname. If two ids tie for the most, the one picked follows HashMap iteration order,
        // which is not defined.
        result = conferenceRecord.userList?.firstOrNull { user ->
            user?.uuid == userIdUuid
        }?.nickname
    }
    return result
}

/**
 * 创建一条 MomentRecord, userId 是当前用户 id; 失败时返回 null
 */
private fun writeRecord(
    realm: Realm,
    momentId: String,
    dateCreated: Date,
    userId: String,
    status: String,
    speakerName: String?,
    roomId: String?,
    path: String?,
    audioDateStart: Date,
    audioDateEnd: Date,
    conferenceRecord: ConferenceRecord
): String? {
    // Must be called inside a transaction. momentId becomes the primary key passed to
    // createObject, and speakerName is stored in creatorId.
    var result: String? = null
    try {
        val moment = realm.createObject(MomentRecord::class.java, momentId)
        moment.createdTime = dateCreated
        moment.userId = userId
        moment.status = status
        moment.creatorId = speakerName
        moment.roomId = roomId
        moment.momentType = path
        moment.startTime = audioDateStart
        moment.endTime = audioDateEnd
        moment.conferenceRecord = conferenceRecord
        result = momentId
    } catch (exception: RealmException) {
        DebugLog.debug("MomentRecordUtils.kt", exception.message)
    } catch (exception: IllegalStateException) {
        DebugLog.debug("MomentRecordUtils.kt", exception.message)
    } catch (exception: IllegalArgumentException) {
        DebugLog.debug("MomentRecordUtils.kt", exception.message)
    }
    return result
}

/**
 * Emits detached copies of all events whose eventType equals conferenceId and whose date falls in
 * the inclusive range. Unlike the other methods, it does not check for a signed-in user.
 */
internal fun listConferenceRecords(
    conferenceId: String,
    audioDateStart: Date,
    audioDateEnd: Date
): Observable<List<ConferenceEvent>> {
    return Observable.unsafeCreate { subscriber ->
        var result: List<ConferenceEvent> = emptyList()
        MomentRealmHelper.getRealm().use { realm ->
            val realmQuery = realm.where(ConferenceEvent::class.java)
            realmQuery.equalTo("eventType", conferenceId)
            realmQuery.greaterThanOrEqualTo("date", audioDateStart)
            realmQuery.lessThanOrEqualTo("date", audioDateEnd)
            val conferenceMessageArr = realmQuery.findAll()
            result = realm.copyFromRealm(conferenceMessageArr)
        }
        subscriber.onNext(result)
        subscriber.onCompleted()
    }
}

/**
 * Removes only the user's "created" records for this conference. "agreed" and "finished" records
 * are kept, and no audio files are touched. Emits true whenever a user is signed in, even if
 * nothing matched.
 */
fun deleteConferenceRecords(conferenceId: String): Observable<Boolean> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("userId", userId)
                realmQuery.equalTo("conferenceRecord.topicId", conferenceId)
                realmQuery.equalTo("status", "created")
                val momentArr = realmQuery.findAll()
                realm.executeTransaction { _ -> momentArr.deleteAllFromRealm() }
            }
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
    }
    return Observable.just(false)
}

/**
 * Turns each of the user's "agreed" records for this conference into "finished". Each one gets
 * audio trimmed from the conference recording over the record's own range, plus its dominant
 * speaker.
 */
internal fun finishConference(conferenceId: String): Observable<Boolean> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        return Observable.unsafeCreate { subscriber ->
            var result = true
            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("userId", userId)
                realmQuery.equalTo("conferenceRecord.topicId", conferenceId)
                realmQuery.equalTo("status", "agreed")
                val momentArr = realmQuery.findAll()

                // Each record is written in its own transaction, so records finished earlier stay
                // finished even if a later trim fails. Records with no linked conference are
                // skipped and do not change the result.
                momentArr.forEach { record ->
                    val conferenceRecord = record.conferenceRecord
                    if (conferenceRecord != null) {
                        val userIdModify =
                            findDominantSpeakerOrNull(
                                realm,
                                conferenceRecord,
                                record.startTime,
                                record.endTime
                            )

                        // 生成 finished
                        val path = MomentHelper
                            .trimAudio(
                                conferenceRecord,
                                record.startTime,
                                record.endTime
                            )
                        // A ShareNone event is posted on RxBus once for each record finished.
                        if (!path.isNullOrEmpty()) {
                            realm.executeTransaction { _ ->
                                record.status = "finished"
                                record.creatorId = userIdModify
                                record.roomId =
                                    joinNonEmptyParts(userIdModify, conferenceRecord.emChatId)
                                record.momentType = path
                            }
                            RxBus.post(ShareNone())
                        } else {
                            // A failed trim marks the whole call as false but does not stop the
                            // loop over the remaining records.
                            result = false
                        }
                    }
                }
            }
            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(false)
}

/**
 * Writes a new "finished" record that copies the old record's roomId and conference, with audio
 * trimmed from the old record over the new range. The old record is not changed. Emits the new id,
 * or null if the old record, its conference or the trimmed file is missing, or if writeRecord
 * fails.
 */
fun renewRecord(
    oldId: String,
    newAudioDateStart: Date,
    newAudioDateEnd: Date
): Observable<String?> {
    val userId = UserSession.instance.getAccount()?.getUid()
    if (!userId.isNullOrEmpty()) {
        val tag = userId
        val uuid = UUID.randomUUID().toString()
        val dateCreated = Date()
        return Observable.unsafeCreate { subscriber ->
            var result: String? = null

            MomentRealmHelper.getRealm().use { realm ->
                val realmQuery = realm.where(MomentRecord::class.java)
                realmQuery.equalTo("topicId", oldId)
                realmQuery.equalTo("userId", userId)
                val value = realmQuery.findFirst()
                if (value != null) {
                    val conferenceRecord = value.conferenceRecord
                    if (conferenceRecord != null) {
                        val status = "finished"
                        val roomId = value.roomId
                        val userIdModify =
                            findDominantSpeakerOrNull(
                                realm,
                                conferenceRecord,
                                newAudioDateStart,
                                newAudioDateEnd
                            )
                        val path = MomentHelper.trimAudio(
                            value,
                            newAudioDateStart,
                            newAudioDateEnd
                        )
                        if (!path.isNullOrEmpty()) {
                            // As in createRecord, the new id and creation date were fixed when
                            // renewRecord was called, and the record is stored under the signed-in
                            // user's id.
                            realm.executeTransaction { _ ->
                                result = writeRecord(
                                    realm,
                                    uuid,
                                    dateCreated,
                                    tag,
                                    status,
                                    userIdModify,
                                    roomId,
                                    path,
                                    newAudioDateStart,
                                    newAudioDateEnd,
                                    conferenceRecord
                                )
                            }
                        }
                    }
                }
            }

            subscriber.onNext(result)
            subscriber.onCompleted()
        }
    }
    return Observable.just(null)
}
}
