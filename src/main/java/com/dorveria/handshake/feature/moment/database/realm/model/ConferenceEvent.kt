/*
 * Stores a user enter/leave event for a room, keeping its two user lists as JSON arrays of
 * strings. Two read-only properties parse those strings with a shared Gson on first access. They
 * cache the result in fields Realm ignores, so only the raw strings are persisted.
 */
package com.dorveria.handshake.feature.moment.database.realm.model

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import io.realm.RealmObject
import io.realm.annotations.Ignore
import java.util.Date

/**
 * 用户进出会议事件
 */
open class ConferenceEvent : RealmObject() {

    companion object {
        const val NAME = "ConferenceEvent"

        val GSON = Gson()

    }

    var roomId: String? = null
    var date: Date? = null

    var userUUIDListStr: String? = null
    var actionUserUUIDListStr: String? = null

    var eventType: String? = null

    // for realm access fields
    // [-----------------------------------------------------------------------
    @Ignore
    private var actionUserAgoraIdList_: List<String>? = null
    val actionUserAgoraIdList: List<String>?
        get() {
            // A failed or skipped parse leaves the cache null, so the next read tries again; a
            // successful parse is kept and is not refreshed if the string later changes.
            if (actionUserAgoraIdList_ == null) {
                if (!actionUserUUIDListStr.isNullOrEmpty()) {
                    actionUserAgoraIdList_ = try {
                        GSON.fromJson<List<String>>(
                                actionUserUUIDListStr,
                                ActionAgoraIdListTypeToken().type
                        )

                    } catch (e: JsonSyntaxException) {
                        // Malformed JSON yields null instead of throwing, the same as an empty or
                        // missing string.
                        null
                    }
                }
            }
            return actionUserAgoraIdList_
        }

    @Ignore
    private var userAgoraIdList_: List<String>? = null
    val userAgoraIdList: List<String>?
        get() {
            if (userAgoraIdList_ == null) {
                // Same caching rule as the action list, reading the user uuid string instead.
                if (!userUUIDListStr.isNullOrEmpty()) {
                    userAgoraIdList_ = try {
                        GSON.fromJson<List<String>>(
                                userUUIDListStr,
                                AgoraIdListTypeToken().type
                        )
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                }
            }
            return userAgoraIdList_
        }
    // [-----------------------------------------------------------------------

    class AgoraIdListTypeToken : TypeToken<List<String>>()

    class ActionAgoraIdListTypeToken : TypeToken<List<String>>()

}
