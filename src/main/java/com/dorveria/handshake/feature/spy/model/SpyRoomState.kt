/*
 * Payload of a SpyActionEvent, read by Gson from the zh_data object. One class holds the fields
 * for every action, and each field is nullable and stays null when its key is missing. The nested
 * room and users reuse SpyRoom and SpyUser, while the various user id lists arrive as plain
 * strings.
 */
package com.dorveria.handshake.feature.spy.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SpyRoomState : Serializable {

    @SerializedName("back_user_ids")
    val backUserIds: List<String>? = null

    @SerializedName("emchat_id")
    val emchatId: String? = null

    @SerializedName("a_id")
    val aId: String? = null

    @SerializedName("channel_id")
    val channelId: String? = null

    @SerializedName("token")
    val token: String? = null

    /**
     * statusCode is numeric while errorCode is a String, so the two cannot be compared directly.
     */
    @SerializedName("status_code")
    val statusCode: Int? = null

    @SerializedName("error_code")
    val errorCode: String? = null

    @SerializedName("message")
    val message: String? = null

    @SerializedName("text")
    val text: String? = null

    @SerializedName("room")
    val room: SpyRoom? = null

    @SerializedName("user_ids")
    val userIds: List<String>? = null

    @SerializedName("prepared_user_ids")
    val preparedUserIds: List<String>? = null

    @SerializedName("users")
    val users: List<SpyUser>? = null

    @SerializedName("room_id")
    val roomId: String? = null

    @SerializedName("new_user_ids")
    val newUserIds: List<String>? = null

    @SerializedName("user_id")
    val userId: String? = null

    /**
     * Nullable Int; a missing wait_time stays null rather than zero.
     */
    @SerializedName("wait_time")
    val waitTime: Int? = null

    @SerializedName("card")
    val card: String? = null

    @SerializedName("round")
    val round: String? = null

    /**
     * Keys and Int values are taken as sent, and the concrete HashMap type matches
     * SpyViewModel.voteResultLiveData, so the map can be handed over as is.
     */
    @SerializedName("vote_result")
    val voteResult: HashMap<String, Int>? = null

    @SerializedName("out_user_id")
    val outUserId: String? = null

    @SerializedName("is_end")
    val isEnd: Boolean? = null

    @SerializedName("winner")
    val winner: String? = null

    @SerializedName("front_word")
    val frontWord: String? = null

    @SerializedName("back_word")
    val backWord: String? = null

    @SerializedName("is_equal")
    val isEqual: Boolean? = null

    @SerializedName("from_user_id")
    val fromUserId: String? = null

    @SerializedName("to_user_id")
    val toUserId: String? = null

    /**
     * The property name differs from its JSON key, res.
     */
    @SerializedName("res")
    val result: Int? = null

    @SerializedName("word")
    val word: String? = null

    @SerializedName("action")
    val action: String? = null

    companion object
}
