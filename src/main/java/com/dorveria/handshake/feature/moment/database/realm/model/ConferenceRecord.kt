/*
 * Stores one conference record keyed by topicId, with its user list and extra info held as JSON
 * text. The userList and extraInfo properties decode those texts with the companion Gson on first
 * read. They cache the objects in Realm-ignored fields, so callers get typed data while only
 * strings are persisted. The migration in this package also reads these column names and uses the
 * same Gson instance.
 */
package com.dorveria.handshake.feature.moment.database.realm.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

open class ConferenceRecord : RealmObject() {

    companion object {
        const val NAME = "ConferenceRecord"

        val GSON = Gson()
    }

    /**
     * Primary key, so topicId must be unique among records.
     */
    @PrimaryKey
    var topicId: String? = null
    var topicName: String? = null
    var templateType: String? = null
    var ownerId: String? = null
    var topicSort: String? = null
    var roomId: String? = null
    var startTime: Date? = null
    var agoraId: String? = null
    var emChatId: String? = null
    var priority: Int = 2

    var userListStr: String? = null
    var extraInfoStr: String? = null
    var maxSize: Int = 32000

    // for realm access fields
    // [-----------------------------------------------------------------------
    @Ignore
    private var userList_: List<ConferenceUser>? = null
    val userList: List<ConferenceUser>?
        get() {
            if (userList_ == null) {
                // Null or empty text skips parsing and returns null; the cache fills only once a
                // parse succeeds.
                if (!userListStr.isNullOrEmpty()) {
                    userList_ = try {
                        GSON.fromJson<List<ConferenceUser>>(
                                userListStr, ConferenceUserListTypeToken().type
                        )
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                }
            }
            return userList_
        }

    @Ignore
    private var extraInfo_: ExtraInfo? = null
    val extraInfo: ExtraInfo?
        get() {
            if (extraInfo_ == null) {
                if (!extraInfoStr.isNullOrEmpty()) {
                    extraInfo_ = try {
                        GSON.fromJson<ExtraInfo>(
                                extraInfoStr, ExtraInfoTypeToken().type
                        )
                    } catch (e: JsonSyntaxException) {
                        // Malformed JSON is swallowed here, so a corrupt extraInfoStr reads as a
                        // null extraInfo.
                        null
                    }
                }
            }
            return extraInfo_
        }
    // [-----------------------------------------------------------------------

    class ConferenceUserListTypeToken : TypeToken<List<ConferenceUser>>()

    class ExtraInfoTypeToken : TypeToken<ExtraInfo>()

}
