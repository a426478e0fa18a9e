/*
 * Holds a topic card response that Gson fills, and adapts it to ApplyTopicCallback by mapping the
 * ids, name and source id from the nullable topic. It has no topic title and is never cancelling.
 */
package com.dorveria.handshake.feature.outlook.view.model

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.feature.maskedball.view.helper.ApplyTopicHelper.ApplyTopicCallback
import com.dorveria.handshake.model5.TopicInfo

/**
 *  话题卡片数据
 */
class OutlookTopicCard : ApplyTopicCallback {

    /// 数据是否正常
    @SerializedName("is_retrieve_data_successful")
    var retrieveSuccess: Boolean? = null

    /// 话题信息
    @SerializedName("topic")
    var topic: TopicInfo? = null


    override fun getTopicId(): String? = topic?.id

    override fun getTopicName(): String? = topic?.name

    override fun getMaskedBallId(): String? = topic?.dateStarted

    override fun getSourceId(): String? = topic?.maverickTopicId

    override fun getTopicTitle(): String? = null

    override fun isCancelling(): Boolean = false


    val matchedNames: List<String>?
        get() {
            // Returns null at once when the topic or its questions are missing; otherwise five
            // questions, for example, give only the first two.
            val ownerListData = topic?.questions ?: return null
            return ownerListData.toList().run {
                //最多取两个
                if (size > 2) subList(0, 2) else this
            }
        }

}
