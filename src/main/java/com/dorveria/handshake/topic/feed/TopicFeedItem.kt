/*
 * Gson model for one feed entry, holding a recommended topic, a topic template or both, with the
 * is_topic_template flag exposed read-only through isTopicTemplateItem.
 */
package com.dorveria.handshake.topic.feed

import com.google.gson.annotations.SerializedName
import com.dorveria.handshake.model5.RecommendTopic
import com.dorveria.handshake.model5.TopicSummary

class TopicFeedItem(
        @SerializedName("is_topic_template")
        private val isTopicTemplate: Boolean = false,
        @SerializedName("topic")
        val topic: RecommendTopic? = null,
        @SerializedName("topic_template")
        val topicTemplate: TopicSummary? = null
) {

    val isTopicTemplateItem: Boolean
        get() {
            return isTopicTemplate
        }
}
