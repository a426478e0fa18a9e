/*
 * Gson model of feature switches and assets sent as JSON: display flags, a mini-program id and
 * path, card images, a test topic name, gift settings for a date room application and a recommend
 * flag.
 */
package com.dorveria.handshake.boards.model

import com.google.gson.annotations.SerializedName

/**
 * Feature Config
 *
 */
class FeatureConfig {

    /**
     * These two non-null Booleans default to false, so a missing key reads as off.
     */
    @SerializedName("display_new_sign")
    internal val displayNewSign: Boolean = false
    @SerializedName("display_friendship_share")
    internal val displayFriendshipShare: Boolean = false
    @SerializedName("dz_miniprogram_id")
    internal val dzMiniprogramId: String? = null
    @SerializedName("dz_miniprogram_path")
    private val dzMiniprogramPath: String? = null
    @SerializedName("invitation_card_image")
    val invitationCardImage: String? = null
    @SerializedName("talking_card_image")
    val talkingCardImage: String? = null
    @SerializedName("listen_card_image")
    val listenCardImage: String? = null
    /**
     * Nullable Booleans let callers tell a missing key (null) apart from an explicit false.
     */
    @SerializedName("enable_em_cmd_join")
    val enableEmCmdJoin: Boolean? = null
    @SerializedName("test_topic_name")
    val testTopicName: String? = null
    @SerializedName("date_room_apply_gift_id")
    val dateRoomApplyGiftId: String? = null
    /**
     * Paired with the gift id above, and null when the count is omitted.
     */
    @SerializedName("date_room_apply_gift_count")
    val dateRoomApplyGiftCount: Int? = null
    @SerializedName("enable_profile_recommend")
    val enableProfileRecommend: Boolean? = null

}
