/*
 * Plain user entity that Gson maps to and from the JSON stored in ConferenceRecord.userListStr,
 * using the snake_case keys given by its annotations.
 */
package com.dorveria.handshake.feature.moment.database.realm.model

import com.google.gson.annotations.SerializedName
import java.util.UUID

/**
 * 用户 实体。
 */
class ConferenceUser {
    companion object {

        fun generateUuid(
                id: String?,
                agoraId: String?,
                emChatId: String?,
                nickname: String?,
                avatar: String?
        ): String {

            val param = "id=$id" +
                    "&agoraId=$agoraId" +
                    "&emChatId=$emChatId" +
                    "&nickname=$nickname" +
                    "&avatar=$avatar"

            // Name-based UUID from the joined fields, so equal inputs always give the same UUID; a
            // null field is written as the text "null".
            return UUID.nameUUIDFromBytes(param.toByteArray()).toString()

        }

    }

    @SerializedName("id")
    var userId: String? = null

    @SerializedName("agora_id")
    var agoraId: String? = null

    @SerializedName("em_chat_id")
    var emChatId: String? = null

    @SerializedName("nickname")
    var nickname: String? = null

    @SerializedName("avatar")
    var avatar: String? = null

    @SerializedName("uuid")
    var uuid: String? = null

}
