/*
 * Upgrades the stored schema of the moment Realm file one step at a time. A local version counter
 * starts at the file's version, and each matching step runs and then increments it, so a version-0
 * file runs both steps in order. The second step hands two object functions to the schema's
 * transform. One fills missing user uuids inside the JSON user list, and the other packs existing
 * columns into a JSON extra-info string.
 */
package com.dorveria.handshake.feature.moment.database.realm

import com.google.gson.JsonSyntaxException
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceEvent
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceRecord
import com.dorveria.handshake.feature.moment.database.realm.model.ConferenceUser
import com.dorveria.handshake.feature.moment.database.realm.model.ExtraInfo
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.RealmMigration
import io.realm.RealmObjectSchema

/**
 * realm 数据库 数据升级
 */
class MomentMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {

        // Each step advances this counter, so the steps must stay in ascending order.
        var version = oldVersion
        
        val schema = realm.schema

        if (version == 0L) {
            // The safe call skips the renames when the class is absent from the schema; existing
            // column data is kept under the new names.
            schema[ConferenceEvent.NAME]?.apply {
                renameField("userAgoraIdListStr", "userUUIDListStr")
                renameField("actionUserAgoraIdListStr", "actionUserUUIDListStr")
            }
            version++
        }

        if (version == 1L) {
            schema[ConferenceRecord.NAME]?.apply {
                migrateUserListStr(this)
                // The column must be added before transform, because the function writes into it
                // for every existing record.
                addField("extraInfoStr", String::class.java).transform(ExtraInfoMigration)
            }
            version++
        }

    }

    private fun migrateUserListStr(schema: RealmObjectSchema) {

        schema.transform(UserListMigration)

    }

    /**
     * 迁移 [ConferenceRecord.extraInfoStr]
     */
    object ExtraInfoMigration : RealmObjectSchema.Function {

        override fun apply(obj: DynamicRealmObject) {

            val extraInfo = ExtraInfo()

            extraInfo.topicId = obj.getString("topicId")
            extraInfo.topicName = obj.getString("topicName")
            extraInfo.roomId = obj.getString("roomId")

            obj.setString("extraInfoStr", ConferenceRecord.GSON.toJson(extraInfo))

        }

    }

    /**
     * 迁移 [ConferenceRecord.userListStr]
     */
    object UserListMigration : RealmObjectSchema.Function {

        override fun apply(obj: DynamicRealmObject) {

            val oldUserListStr = obj.getString("userListStr")

            if (oldUserListStr.isNullOrEmpty()) {
                return
            }

            val oldUserList = try {
                ConferenceRecord.GSON.fromJson<List<ConferenceUser>>(
                        oldUserListStr,
                        UserListTypeToken().getType()
                )
            } catch (e: JsonSyntaxException) {
                null
            }

            var hasNewUuid = false

            oldUserList
                    ?.filterNotNull()
                    ?.forEach {
                        // Example: a stored entry with agora_id "a1" and no uuid gets uuid "a1",
                        // and the whole list is re-serialized; entries that already have a uuid
                        // keep it.
                        if (it.uuid.isNullOrEmpty()) {
                            it.uuid = it.agoraId
                            hasNewUuid = true
                        }
                    }

            if (hasNewUuid) {

                obj.setString("userListStr", ConferenceRecord.GSON.toJson(oldUserList))

            }

        }

        class UserListTypeToken : com.google.gson.reflect.TypeToken<List<ConferenceUser>>()

    }

}
