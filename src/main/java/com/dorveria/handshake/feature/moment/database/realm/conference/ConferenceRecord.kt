/*
 * Stores, updates, lists and prunes the current user's conference records in the moment Realm
 * database. Each entry point reads the account uid from UserSession and returns an RxJava 1
 * Observable. With no uid, the Observable emits false, or null for the listing, right away.
 * Otherwise the work runs on subscription through Observable.unsafeCreate, in a Realm from
 * MomentRealmHelper.getRealm() that use closes after the block. The delete paths first look for
 * the owner's agreed or finished Moment rows, and change rows only after FileUtils.deleteFile
 * succeeds on the path stored in topicName.
 */
package com.dorveria.handshake.feature.moment.database.realm.conference

import com.dorveria.handshake.audio.file.FileUtils
import com.dorveria.handshake.feature.common.model.helper.UserSession
import com.dorveria.handshake.feature.moment.database.realm.MomentRealmHelper
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import com.dorveria.handshake.feature.moment.database.realm.model.ExtraInfo
import com.dorveria.handshake.feature.moment.database.realm.model.Moment
import io.realm.Realm
import rx.Observable
import java.util.Date

/**
 * 更新对象
 */
private fun ConferenceRecord.updateRecord(
        roomId: String?,
        topicSort: String?,
        emChatId: String?,
        userList: List<ConferenceUser>?,
        extraInfo: ExtraInfo?
) {
    // Null or empty strings leave the stored value in place, so callers pass only the fields they
    // want changed. The extension must run inside a Realm transaction, as saveConferenceRecord
    // does.
    if (!roomId.isNullOrEmpty()) {
        this.roomId = roomId
    }
    if (!topicSort.isNullOrEmpty()) {
        this.topicSort = topicSort
    }
    if (!emChatId.isNullOrEmpty()) {
        this.emChatId = emChatId
    }
    // A non-null list replaces the stored JSON even when it is empty; an empty list is written as
    // [].
    if (userList != null) {
        this.userListStr = ConferenceRecord.GSON.toJson(userList)
    }
    if (extraInfo != null) {
        this.extraInfoStr = ConferenceRecord.GSON.toJson(extraInfo)
    }
}

internal fun createConferenceRecord(
        id: String,
        topicId: String,
        roomId: String?,
        topicSort: String?,
        chatId: String,
        audioFilePath: String,
        masterVerify: Int,
        priority: Int
): Observable<Boolean> {
    val account = UserSession.account
    val uid = account?.uid
    return if (!uid.isNullOrEmpty()) {
        // The start time is taken when this function is called, not when the Observable is
        // subscribed.
        val now = Date()
        Observable.unsafeCreate<Boolean> { subscriber ->
            var created = false
            MomentRealmHelper.getRealm().use { realm ->
                realm.executeTransaction {
                    // id is passed to createObject as the primary-key value. audioFilePath goes
                    // into topicName, which the delete helpers later read as the file to remove.
                    realm.createObject(ConferenceRecord::class.java, id).apply {
                        startTime = now
                        ownerId = uid
                        this.agoraId = topicId
                        this.roomId = roomId
                        this.topicSort = topicSort
                        this.emChatId = chatId
                        this.topicName = audioFilePath
                        maxSize = masterVerify
                        this.priority = priority
                    }
                }
                // created is set only after executeTransaction returns, so the emit below is
                // reached only after the write completed.
                created = true
            }
            subscriber.onNext(created)
            subscriber.onCompleted()
        }
    } else {
        Observable.just(false)
    }
}

/**
 * 存储结果
 */
internal fun saveConferenceRecord(
        id: String?,
        roomId: String? = null,
        topicSort: String? = null,
        emChatId: String? = null,
        userList: List<ConferenceUser>? = null,
        extraInfo: ExtraInfo? = null
): Observable<Boolean> {
    val account = UserSession.account
    val uid = account?.uid
    return if (!uid.isNullOrEmpty()) {
        // Only a record with this topicId owned by the current user is updated, and true is
        // emitted even when no such record exists.
        val subscription = Observable.OnSubscribe<Boolean> { subscriber ->
            MomentRealmHelper.getRealm().use { realm ->
                val conferenceRecord = realm.where(ConferenceRecord::class.java)
                        .equalTo("topicId", id)
                        .equalTo("ownerId", uid)
                        .findFirst()
                if (conferenceRecord != null) {
                    realm.executeTransaction {
                        conferenceRecord.updateRecord(
                                roomId,
                                topicSort,
                                emChatId,
                                userList,
                                extraInfo
                        )
                    }
                }
            }
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
        Observable.unsafeCreate(subscription)
    } else {
        Observable.just(false)
    }
}

/**
 * 本人的记录没有已同意的通话时，删除录音文件；记录不存在时返回 true
 */
private fun deleteIfNoAgreedUsers(
        realm: Realm,
        id: String,
        uid: String
): Boolean {
    val subscriptionModel = realm.where(ConferenceRecord::class.java)
            .equalTo("topicId", id)
            .findFirst()
    // No record with this topicId gives true. A record owned by another user, or one owned by uid
    // with at least one agreed Moment, gives false. Otherwise the result is whatever
    // deleteConferenceRecord returns.
    var shouldDelete = true
    if (subscriptionModel != null) {
        if (subscriptionModel.ownerId == uid) {
            val agreedMomentModels = realm.where(Moment::class.java)
                    .equalTo("userId", uid)
                    .equalTo("status", "agreed")
                    .equalTo("conferenceRecord.topicId", id)
                    .findAll()
            shouldDelete = agreedMomentModels == null || agreedMomentModels.isEmpty()
            if (shouldDelete) {
                return deleteConferenceRecord(realm, subscriptionModel)
            }
        }
        // Reached only when the record exists but nothing was deleted, so the caller sees false.
        shouldDelete = false
    }
    return shouldDelete
}

/**
 * 本人的记录没有已同意或已结束的通话时，删除录音文件、相关事件及记录本身；记录不存在时返回 true
 */
private fun deleteIfNoActiveUsers(
        realm: Realm,
        id: String,
        uid: String
): Boolean {
    val subscriptionModel = realm.where(ConferenceRecord::class.java)
            .equalTo("topicId", id)
            .findFirst()
    // Same outcome rules as deleteIfNoAgreedUsers, but a successful delete removes the record and
    // its events, not just the file.
    var shouldDelete = true
    if (subscriptionModel != null) {
        if (subscriptionModel.ownerId == uid) {
            // Agreed and finished Moments both keep the record; a single finished call makes the
            // result false and removes nothing.
            val agreedMomentModels = realm.where(Moment::class.java)
                    .equalTo("userId", uid)
                    .`in`(
                            "status",
                            arrayOf(
                                    "agreed",
                                    "finished"
                            )
                    )
                    .equalTo("conferenceRecord.topicId", id)
                    .findAll()
            shouldDelete = agreedMomentModels == null || agreedMomentModels.isEmpty()
            if (shouldDelete) {
                return deleteConferenceWithEntries(realm, subscriptionModel, id)
            }
        }
        shouldDelete = false
    }
    return shouldDelete
}

/**
 * 删除该会话中落在已结束通话时间段内的事件
 */
private fun clearConference(
        realm: Realm,
        uid: String,
        id: String
) {
    // The snapshot fixes the set of finished Moments, so the iteration and size below stay stable
    // while the event query is built.
    val momentModels = realm.where(Moment::class.java)
            .equalTo("userId", uid)
            .equalTo("status", "finished")
            .equalTo("conferenceRecord.topicId", id)
            .findAll()
            .createSnapshot()
    val entriesQuery = realm.where(ConferenceEvent::class.java)
            .equalTo("eventType", id)
    // With finished Moments the query becomes eventType == id AND (date in range1 OR date in
    // range2 ...), using inclusive bounds. For moments spanning 10:00–10:30 and 11:00–11:15, only
    // events dated inside those two windows match. With none, the group is skipped and every event
    // whose eventType equals id matches.
    if (!(momentModels == null || momentModels.isEmpty())) {
        entriesQuery.and()
        entriesQuery.beginGroup()
        momentModels.forEachIndexed { index, momentModel ->
            entriesQuery.between("date", momentModel.startTime!!, momentModel.endTime!!)
            // or() goes only between terms, never after the last one, so the group stays well
            // formed.
            if (index < momentModels.size - 1) {
                entriesQuery.or()
            }
        }
        entriesQuery.endGroup()
    }
    val entriesModelsRelated = entriesQuery.findAll()
    // An empty match skips the write transaction entirely.
    if (!(entriesModelsRelated == null || entriesModelsRelated.isEmpty())) {
        realm.executeTransaction {
            entriesModelsRelated.deleteAllFromRealm()
        }
    }
}

private fun deleteConferenceRecord(
        realm: Realm,
        subscriptionModel: ConferenceRecord
): Boolean {
    var shouldDelete = false
    // Rows change only when the file delete reports success. On failure the record keeps its path
    // and false is returned.
    if (FileUtils.deleteFile(subscriptionModel.topicName)) {

        realm.executeTransaction {
            // Clearing topicName marks the file as gone while the record row itself is kept.
            subscriptionModel.topicName = ""
        }
        shouldDelete = true
    }
    return shouldDelete
}

private fun deleteConferenceWithEntries(
        realm: Realm,
        subscriptionModel: ConferenceRecord,
        id: String
): Boolean {
    var shouldDelete = false
    if (FileUtils.deleteFile(subscriptionModel.topicName)) {

        // The events for this id and the record are removed in one transaction, so either both go
        // or neither does.
        realm.executeTransaction {
            val entriesModelsRelated = realm.where(ConferenceEvent::class.java)
                    .equalTo("eventType", id)
                    .findAll()
            entriesModelsRelated.deleteAllFromRealm()
            // subscriptionModel is no longer valid after this call and must not be read.
            subscriptionModel.deleteFromRealm()
        }
        shouldDelete = true
    }
    return shouldDelete
}

internal fun listUserRecords(): Observable<List<ConferenceRecord>?> {
    val account = UserSession.account
    val id = account?.uid
    return if (!id.isNullOrEmpty()) {
        // id is non-empty in this branch, so the lambda can capture a non-null uid.
        val uid = id!!
        Observable.unsafeCreate<List<ConferenceRecord>?> { subscriber ->
            var records = emptyList<ConferenceRecord>()
            MomentRealmHelper.getRealm().use { realm ->
                val realmResults = realm.where(ConferenceRecord::class.java)
                        .equalTo("ownerId", uid)
                        .findAll()
                // copyFromRealm returns unmanaged copies, which stay readable after use closes the
                // Realm; managed results would be invalid by then.
                records = realm.copyFromRealm(realmResults)
            }
            subscriber.onNext(records)
            subscriber.onCompleted()
        }
    } else {
        // No signed-in user gives null, which differs from the empty list emitted when the user
        // has no records.
        Observable.just(null)
    }
}

internal fun deleteIfNoAgreedUsersAsync(
        id: String
): Observable<Boolean> {
    val account = UserSession.account
    val uid = account?.uid
    return if (!uid.isNullOrEmpty()) {
        val subscription = Observable.OnSubscribe<Boolean> { subscriber ->
            val deleted = MomentRealmHelper.getRealm().use { realm ->
                deleteIfNoAgreedUsers(realm, id, uid)
            }
            subscriber.onNext(deleted)
            subscriber.onCompleted()
        }
        Observable.unsafeCreate(subscription)
    } else {
        Observable.just(false)
    }
}

internal fun deleteIfNoActiveUsersAsync(
        id: String
): Observable<Boolean> {
    val account = UserSession.account
    val uid = account?.uid
    return if (!uid.isNullOrEmpty()) {
        val subscription = Observable.OnSubscribe<Boolean> { subscriber ->
            val deleted = MomentRealmHelper.getRealm().use { realm ->
                deleteIfNoActiveUsers(realm, id, uid)
            }
            subscriber.onNext(deleted)
            subscriber.onCompleted()
        }
        Observable.unsafeCreate(subscription)
    } else {
        Observable.just(false)
    }
}

internal fun clearConferenceAsync(
        id: String
): Observable<Boolean> {
    val account = UserSession.account
    val uid = account?.uid
    return if (!uid.isNullOrEmpty()) {
        val subscription = Observable.OnSubscribe<Boolean> { subscriber ->
            MomentRealmHelper.getRealm().use { realm ->
                clearConference(realm, uid, id)
            }
            // Emits true once clearConference returns, however many events it deleted, including
            // none.
            subscriber.onNext(true)
            subscriber.onCompleted()
        }
        Observable.unsafeCreate(subscription)
    } else {
        Observable.just(false)
    }
}
