/*
 * Turns a moment's analytics fields into a flat property map for event tracking. toProperties
 * serializes the object with Gson, so only the three annotated fields appear under their JSON
 * keys, null fields are dropped and the transient chatInfo is left out. When chatInfo is set, its
 * own Gson map is merged in after buildChatProperties rewrites chat_duration through
 * DurationUtils.toMinutes.
 */
package com.dorveria.handshake.moment.analytics

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.dorveria.handshake.analytics.DurationUtils
import com.dorveria.handshake.feature.moment.database.realm.model.ExtraInfo

class SensorsMoment {

    /**
     * 瞬间ID
     */
    @SerializedName(value = "moment_id")
    var momentId: String? = null

    /**
     * 瞬间名称
     */
    @SerializedName(value = "moment_name")
    var momentName: String? = null

    /**
     * 瞬间时长
     */
    @SerializedName(value = "moment_duration")
    var momentDuration: Int? = null

    /**
     * 聊天信息
     */
    @Transient
    var chatInfo: ExtraInfo? = null

    fun toProperties(): HashMap<String, Any> {
        val gson = Gson()
        val properties = gson.fromJson<HashMap<String, Any>>(gson.toJson(this), MomentPropertiesType().type)
        val info = chatInfo
        if (info != null) {
            val chatProperties = buildChatProperties(info)
            if (chatProperties != null) {
                // Chat keys are merged last, so on a clashing key the chat value wins.
                properties.putAll(chatProperties)
            }
        }
        return properties
    }

    private fun buildChatProperties(chatInfo: ExtraInfo?): HashMap<String, Any>? {
        val gson = Gson()
        val properties = gson.fromJson<HashMap<String, Any>>(gson.toJson(chatInfo), ChatPropertiesType().type)
        val chatDuration = properties["chat_duration"]
        // Gson's untyped map holds numbers as Double, hence the Number check and toInt; a missing
        // or non-numeric chat_duration is left unchanged.
        if (chatDuration is Number) {
            val chatDurationMinutes = DurationUtils.toMinutes(chatDuration.toInt())
            if (chatDurationMinutes != null) {
                properties["chat_duration"] = chatDurationMinutes.toInt()
            }
        }
        return properties
    }

    class MomentPropertiesType : TypeToken<HashMap<String, Any>>()
    class ChatPropertiesType : TypeToken<HashMap<String, Any>>()
}
