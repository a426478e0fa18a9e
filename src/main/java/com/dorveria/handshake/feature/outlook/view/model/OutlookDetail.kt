/*
 * Holds a topic detail response that Gson fills through the serialized names, and exposes it to
 * the topic-apply flow as an ApplyTopicCallback. Each callback getter reads through the nullable
 * topic or card code and yields null when that source is absent, while the source id is always
 * null and cancelling is always false. isRoomNamed is true only when the room has a non-null,
 * non-empty id. matchedNames returns at most two questions and prefers the room's topic over the
 * top-level topic.
 */
package com.dorveria.handshake.feature.outlook.view.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper.ApplyTopicCallback
import com.dorveria.handshake.model5.MatchProgress
import com.dorveria.handshake.model5.PartInfo
import com.dorveria.handshake.model5.RoomTopic
import com.dorveria.handshake.model5.TopicCard
import com.dorveria.handshake.model5.TopicDetail

/**
 *  详情数据
 */

class OutlookDetail : ApplyTopicCallback {

    /// 数据是否正常
    @SerializedName("is_retrieve_data_successful")
    var retrieveSuccess: Boolean? = null

    /// 话题信息
    @SerializedName("topic")
    var topic: TopicDetail? = null

    ///test数据
    @SerializedName("test_title")
    var testTitle: PartInfo? = null

    // 匹配到的人
    @SerializedName("matched_person_list")
    var matchedPersons: List<MatchProgress>? = null

    // 房间
    @SerializedName("room")
    var room: RoomTopic? = null

    /// card_code
    @SerializedName("card_code")
    var cardCode: String? = null

    // 可以偷听的详情
    @SerializedName("test_recommend_can_listen")
    var testRecommendCanListen: TopicCard? = null

    private val hasRoomName: Boolean
        get() = !room?.id.isNullOrEmpty()

    val isRoomNamed: Boolean
        get() = hasRoomName


    override fun getTopicId(): String? = topic?.id

    override fun getTopicName(): String? = topic?.name

    override fun getMaskedBallId(): String? = topic?.dateStarted

    override fun getTopicTitle(): String? = cardCode

    override fun getSourceId(): String? = null

    override fun isCancelling(): Boolean = false


    val matchedNames: List<String>?
        get() {
            // The top-level topic is used only when the room, its topic or its question list is
            // null; an empty room list is kept and gives an empty result.
            var ownerListData = room?.topic?.questions

            if (ownerListData == null) {
                ownerListData = topic?.questions
            }

            // For example, three questions give the first two, and one question gives a list of
            // one.
            return ownerListData?.toList()?.run {
                //最多取两个
                if (size > 2) subList(0, 2) else this
            }
        }

}
